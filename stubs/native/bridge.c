/*
 * Stand-in for the native libraries CGCryptoJNI.dll, BOTenroll.dll and BOTPKCS11.dll, which are
 * Windows-only and not here (see README). When the applet loads it, it binds every native method of
 * com.cg.crypto.CGCryptoJNI and com.cg.crypto.EnrollATL to the public static Java stand-in of the
 * same name whose parameters are the calling object followed by the native's own. The pairs come
 * from com.cg.stub.Bridge.bind by reflection; each gets one libffi closure. After each call,
 * Bridge.done sets the error code; a stand-in that threw returns that code, or null.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    jclass cls;
    jmethodID mid;
    jstring name;
    char ret;
    int nargs;
    char args[256];
} binding;

static jclass bridge;
static jmethodID done;

static ffi_type *ffi_of(char c) {
    switch (c) {
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

/* one char per parameter of a JNI signature, 'L' for any reference; returns their count */
static int parse(const char *sig, char *out, char *ret) {
    int n = 0;
    const char *p = sig + 1;
    while (*p != ')') {
        char c = *p;
        while (*p == '[') { c = 'L'; p++; }
        if (*p == 'L') { c = 'L'; p = strchr(p, ';'); }
        out[n++] = c;
        p++;
    }
    *ret = (p[1] == '[') ? 'L' : p[1];
    return n;
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    binding *b = data;
    JNIEnv *env = *(JNIEnv **)args[0];
    jvalue v[b->nargs + 1];
    jint i, code;
    jlong wide = 0;
    jobject obj = NULL;
    jthrowable ex;

    v[0].l = *(jobject *)args[1];
    for (i = 0; i < b->nargs; i++) {
        switch (b->args[i]) {
        case 'I': v[i + 1].i = *(jint *)args[i + 2]; break;
        case 'J': v[i + 1].j = *(jlong *)args[i + 2]; break;
        default: v[i + 1].l = *(jobject *)args[i + 2];
        }
    }
    switch (b->ret) {
    case 'V': (*env)->CallStaticVoidMethodA(env, b->cls, b->mid, v); break;
    case 'I': wide = (*env)->CallStaticIntMethodA(env, b->cls, b->mid, v); break;
    case 'J': wide = (*env)->CallStaticLongMethodA(env, b->cls, b->mid, v); break;
    default: obj = (*env)->CallStaticObjectMethodA(env, b->cls, b->mid, v);
    }
    ex = (*env)->ExceptionOccurred(env);
    if (ex)
        (*env)->ExceptionClear(env);
    code = (*env)->CallStaticIntMethod(env, bridge, done, v[0].l, b->name, ex);
    if (ex) {
        wide = code;
        obj = NULL;
    }
    switch (b->ret) {
    case 'V': break;
    case 'I': *(ffi_sarg *)ret = (jint)wide; break;
    case 'J': *(jlong *)ret = wide; break;
    default: *(jobject *)ret = obj;
    }
}

static void bind(JNIEnv *env, const char *className, jmethodID list) {
    jclass target = (*env)->FindClass(env, className);
    jobjectArray pairs = (*env)->CallStaticObjectMethod(env, bridge, list, target);
    jsize n = (*env)->GetArrayLength(env, pairs) / 4, i;
    JNINativeMethod *methods = calloc(n, sizeof *methods);

    for (i = 0; i < n; i++) {
        binding *b = calloc(1, sizeof *b);
        jstring name = (*env)->GetObjectArrayElement(env, pairs, 4 * i);
        jstring sig = (*env)->GetObjectArrayElement(env, pairs, 4 * i + 1);
        ffi_type **types;
        ffi_closure *closure;
        void *code;
        int k;

        b->cls = (*env)->NewGlobalRef(env, (*env)->GetObjectArrayElement(env, pairs, 4 * i + 2));
        b->mid = (*env)->FromReflectedMethod(env, (*env)->GetObjectArrayElement(env, pairs, 4 * i + 3));
        b->name = (*env)->NewGlobalRef(env, name);
        methods[i].name = strdup((*env)->GetStringUTFChars(env, name, NULL));
        methods[i].signature = strdup((*env)->GetStringUTFChars(env, sig, NULL));
        b->nargs = parse(methods[i].signature, b->args, &b->ret);
        types = calloc(b->nargs + 2, sizeof *types);
        types[0] = types[1] = &ffi_type_pointer;
        for (k = 0; k < b->nargs; k++)
            types[k + 2] = ffi_of(b->args[k]);
        ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->nargs + 2, ffi_of(b->ret), types);
        closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        ffi_prep_closure_loc(closure, &b->cif, handler, b, code);
        methods[i].fnPtr = code;
    }
    (*env)->RegisterNatives(env, target, methods, n);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jmethodID list;

    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    bridge = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/cg/stub/Bridge"));
    if (bridge == NULL)
        return JNI_ERR;
    done = (*env)->GetStaticMethodID(env, bridge, "done",
            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Throwable;)I");
    list = (*env)->GetStaticMethodID(env, bridge, "bind", "(Ljava/lang/Class;)[Ljava/lang/Object;");
    bind(env, "com/cg/crypto/CGCryptoJNI", list);
    bind(env, "com/cg/crypto/EnrollATL", list);
    return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_8;
}
