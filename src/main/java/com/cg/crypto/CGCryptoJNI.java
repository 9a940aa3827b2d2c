/*
 * Declares the Java side of a JNI binding to a native cryptographic library. Nearly every public
 * method is native, so only its signature lives here. The method groups are certificate-store
 * calls (CAPI), token calls (P11), lower-level Crypt calls, XML signing and a family of
 * sign/verify calls. Results come back as return values: ints and longs that the return-code
 * constants describe, Strings, or one String array. A few Java-bodied methods read or write this
 * instance's private fields, and VerifyServerResponse is the only one with logic of its own.
 */
package com.cg.crypto;

/**
 * Turns off every compiler warning for the whole class, so warnings about private fields that no
 * Java code here reads will not show.
 */
@SuppressWarnings("all")
public class CGCryptoJNI {

	/**
	 * Boxed Boolean, so its default is null rather than false; unboxing it while still null would
	 * throw NullPointerException.
	 */
	private Boolean bInitial; 
	/**
	 * Status of the last Java-side check; VerifyServerResponse writes it and GetErrorCode returns
	 * it widened to long.
	 */
	private int ErrorCode;
	private int bReaderType;
	private int Codepage;
	/**
	 * Starts at 0; the only assignment in this class is in VerifyServerResponse, which sets it to
	 * 1 after a matching response.
	 */
	private int state;
	
	/**
	 * Shares its name with the KeySpec parameters of createPKCS10 and the P11GenerateCertRequest
	 * methods; inside those parameter lists the name refers to the parameter, not this field.
	 */
	private int KeySpec;    
	private int GenKeyFlags;
	private int DeleteRequestCert; 
	private int WriteCertToCSP;   

	/**
	 * Returned widened to long by GetErrorReference; errsignno is returned the same way by
	 * GetErrorSignature.
	 */
	private int errrefno;  
	private int errsignno; 
	
	private int miErrRefPart;  
	private int miErrSignPart; 
	
	/**
	 * Returned unchanged by getCritical.
	 */
	private int giCritical; 
	
	/**
	 * These handle-like values are plain Java ints, defaulting to 0 until assigned.
	 */
	private int	  gSession;        
	private int	    CTX; 
	private int hStore;
    private int hCert;
    private int hPriKey;
	/**
	 * Returned by GetpObjectListArray; it is an int, the same type as the PointArrayObjectID
	 * parameter of P11ReleaseObjectList.
	 */
	private int	pObjectListArray; 
	private	int  ObjectListCount;
	private int P11Object;
	/**
	 * Returned by getExtValue; like the other String fields it stays null until something assigns
	 * it.
	 */
	private String gblobRSP_p;
	/**
	 * strSignerInfo, strSignerCert and RtnCert are returned in that order by
	 * GetVerifyRtnSignerInfo, GetVerifyRtnSignerCert and GetVerifyRtnCert.
	 */
	private String strSignerInfo;
	private String strSignerCert ;
	private String RtnCert ;
	private String mstrSignCert ;
	private String mstrTimestamp;
	/**
	 * Expected value that VerifyServerResponse compares the caller's response against; an empty
	 * value makes that check fail whatever is passed.
	 */
	private String ServerResponse;
	/**
	 * Returned unchanged by GetTAC.
	 */
	private String strTAC;

	/**
	 * Comma-separated four-part string held on the Java side; it is separate from whatever the
	 * native GetVersion returns.
	 */
	public static final String Version ="1,1,10,222";

	
	/**
	 * Success is 0 here and in CGP11_RTN_OK, so a zero result means success in either code family.
	 */
	public static final int CG_RTN_SUCCESS                           = 0;
	/**
	 * General error codes sit in the 5001 to 5099 range; the gaps between values (such as 5009)
	 * have no constant.
	 */
	public static final int CG_RTN_ERROR                             = 5001;
	public static final int CG_RTN_MEMALLOC_ERROR                    = 5002;
	public static final int CG_RTN_BUFFER_TOO_SMALL                  = 5003;
    public static final int CG_RTN_FUNCTION_UNSUPPORT                = 5004;
	public static final int CG_RTN_INVALID_PARAM                     = 5005;
	public static final int CG_RTN_INVALID_HANDLE                    = 5006;
	public static final int CG_RTN_LIB_EXPIRE                        = 5007; 
	public static final int CG_RTN_BASE64_ERROR                      = 5008;
	public static final int CG_RTN_CERT_NOT_FOUND                    = 5010;
	public static final int CG_RTN_CERT_EXPIRED                      = 5011;
	public static final int CG_RTN_CERT_NOT_YET_VALID                = 5012;
	public static final int CG_RTN_CERT_EXPIRE_OR_NOT_YET_USE        = 5013;
	public static final int CG_RTN_CERT_DENIED                       = 5014;
	public static final int CG_RTN_CERT_NOISSUER                     = 5015;
	public static final int CG_RTN_CERT_BAD_SIGNATURE                = 5016; 
	public static final int CG_RTN_CERT_INVALID_KEYUSAGE             = 5017;
	/**
	 * Has the same value as CG_RTN_CERT_UNSPECIFIED, so a returned 5020 compares equal to both
	 * constants and cannot be told apart by value.
	 */
	public static final int CG_RTN_CERT_REVOKED		                 = 5020; 
	
	public static final int CG_RTN_CERT_UNSPECIFIED	                 = 5020;  
	public static final int CG_RTN_CERT_KEY_COMPROMISED              = 5021; 
	public static final int CG_RTN_CERT_CA_COMPROMISED	             = 5022;	
	public static final int CG_RTN_CERT_AFFILIATION_CHANGED          = 5023; 
	public static final int CG_RTN_CERT_SUPERSEDED	                 = 5024;  
	public static final int CG_RTN_CERT_CESSATION	                 = 5025; 
	public static final int CG_RTN_CERT_HOLD                         = 5026; 
	/**
	 * The revocation-reason codes run from 5020 to 5028, with 5027 left without a constant.
	 */
	public static final int CG_RTN_CERT_REMOVEFROMCRL                = 5028;		
	
	public static final int CG_RTN_CRL_EXPIRED                       = 5030;
	public static final int CG_RTN_CRL_NOT_YET_VALID                 = 5031; 
	public static final int CG_RTN_CRL_NOT_FOUND                     = 5032;
	public static final int CG_RTN_CRL_BAD_SIGNATURE                 = 5034;		
	public static final int CG_RTN_GET_DIGEST_ERROR                  = 5035;
	public static final int CG_RTN_BAD_SIGNATURE                     = 5036;
	public static final int CG_RTN_BAD_CONTENT                       = 5037;
	public static final int CG_RTN_BAD_CAPTCHA                       = 5038;
	public static final int CG_RTN_INVALID_CERT                      = 5040;
	public static final int CG_RTN_INVALID_CRL                       = 5041;
	public static final int CG_RTN_INVALID_PKCS7                     = 5042;
	public static final int CG_RTN_INVALID_KEY                       = 5043;
	public static final int CG_RTN_INVALID_CERTREQ                   = 5044;
	public static final int CG_RTN_INVALID_FORMAT                    = 5045;
	public static final int CG_RTN_INVALID_PKCS12                    = 5046;
	public static final int CG_RTN_OBJ_NOT_FOUND                     = 5050; 
	public static final int CG_RTN_PKCS7_NO_CONTENT                  = 5051; 
	public static final int CG_RTN_PKCS7_NO_CERTIFICATE              = 5052;  
	public static final int CG_RTN_PKCS7_NO_SIGNERINFO               = 5053;
	public static final int CG_RTN_UNMATCH_CERT_KEY                  = 5060;
	public static final int CG_RTN_SIGN_ERROR                        = 5061;
	public static final int CG_RTN_VERIFY_ERROR                      = 5062;
	public static final int CG_RTN_ENCRYPT_ERROR                     = 5063; 
	public static final int CG_RTN_DECRYPT_ERROR                     = 5064;		
	public static final int CG_RTN_GENKEY_ERROR                      = 5065;
	public static final int CG_RTN_DELETE_USR_CERT_ERROR             = 5066;
	public static final int CG_RTN_OPERATION_CANCELED                = 5070;
	public static final int CG_RTN_PASSWD_INVALID                    = 5071;
	public static final int CG_RTN_SCARD_BLOCKED                     = 5072;
	public static final int CG_RTN_REPLUG_TIMEOUT                    = 5073;
	public static final int CG_RTN_DEVICE_DISABLED                   = 5074;
	public static final int CG_RTN_XMLPARSE_ERROR                    = 5080; 
	public static final int CG_RTN_XMLTAG_NOTFOUND                   = 5081;
	/**
	 * Store-related codes use the separate 5201 to 5206 range.
	 */
	public static final int CGCAPI_RTN_OPENSTORE_ERROR               = 5201;
	public static final int CGCAPI_RTN_CREATECHAIN_ERROR             = 5202;
	public static final int CGCAPI_RTN_CRYPTCONTEXT_ERROR            = 5203;
	public static final int CGCAPI_RTN_NO_PRIVATE_KEY                = 5204;
	public static final int CGCAPI_RTN_UNEXPORTABLE                  = 5205;
	public static final int CGCAPI_RTN_STORE_ACCESSDENY              = 5206;
	/**
	 * Codes from 5901 to 5908 cover text conversion, file and path lookup, logon and init-code
	 * checks; VerifyServerResponse returns 5907 on a mismatch.
	 */
	public static final int CG_RTN_UNICODE_ERROR                     = 5901; 
	public static final int CG_RTN_FILE_NOT_FOUND                    = 5902;
	public static final int CG_RTN_PATH_NOT_FOUND                    = 5903;
	public static final int CG_RTN_BAD_NETPATH                       = 5904;
	public static final int CG_RTN_LOGON_FAILURE                     = 5905;
	public static final int CG_RTN_ACCESS_DENIED                     = 5906;
	public static final int CG_RTN_BAD_INITCODE                      = 5907;
	public static final int CG_RTN_INITCODE_NOT_VERIFY               = 5908;
	
	public static final int CGP11_RTN_OK                             = 0;
	/**
	 * Token error codes start at 9001 and run without gaps up to 9083.
	 */
	public static final int CGP11_RTN_CANCEL                         = 9001;
	public static final int CGP11_RTN_HOST_MEMORY                    = 9002;
	public static final int CGP11_RTN_SLOT_ID_INVALID                = 9003;
	public static final int CGP11_RTN_GENERAL_ERROR                  = 9004;
	public static final int CGP11_RTN_FUNCTION_FAILED                = 9005;
	public static final int CGP11_RTN_ARGUMENTS_BAD                  = 9006;
	public static final int CGP11_RTN_NO_EVENT                       = 9007;
	public static final int CGP11_RTN_NEED_TO_CREATE_THREADS         = 9008;
	public static final int CGP11_RTN_CANT_LOCK                      = 9009; 
	public static final int CGP11_RTN_ATTRIBUTE_READ_ONLY            = 9010;  
	public static final int CGP11_RTN_ATTRIBUTE_SENSITIVE            = 9011; 
	public static final int CGP11_RTN_ATTRIBUTE_TYPE_INVALID         = 9012; 
	public static final int CGP11_RTN_ATTRIBUTE_VALUE_INVALID        = 9013;      
	public static final int CGP11_RTN_DATA_INVALID                   = 9014;
	public static final int CGP11_RTN_DATA_LEN_RANGE                 = 9015;
	public static final int CGP11_RTN_DEVICE_ERROR                   = 9016;
	public static final int CGP11_RTN_DEVICE_MEMORY                  = 9017;
	public static final int CGP11_RTN_DEVICE_REMOVED                 = 9018;	
	public static final int CGP11_RTN_ENCRYPTED_DATA_INVALID         = 9019;
	public static final int CGP11_RTN_ENCRYPTED_DATA_LEN_RANGE       = 9020;
	public static final int CGP11_RTN_FUNCTION_CANCELED              = 9021;
	public static final int CGP11_RTN_FUNCTION_NOT_PARALLEL          = 9022;	
	public static final int CGP11_RTN_FUNCTION_NOT_SUPPORTED         = 9023;
	public static final int CGP11_RTN_KEY_HANDLE_INVALID             = 9024;
	public static final int CGP11_RTN_KEY_SIZE_RANGE                 = 9025;
	public static final int CGP11_RTN_KEY_TYPE_INCONSISTENT          = 9026;
	public static final int CGP11_RTN_KEY_NOT_NEEDED                 = 9027;
	public static final int CGP11_RTN_KEY_CHANGED                    = 9028;
	public static final int CGP11_RTN_KEY_NEEDED                     = 9029;
	public static final int CGP11_RTN_KEY_INDIGESTIBLE               = 9030;
	public static final int	CGP11_RTN_KEY_FUNCTION_NOT_PERMITTED     = 9031;
	public static final int CGP11_RTN_KEY_NOT_WRAPPABLE              = 9032;
	public static final int CGP11_RTN_KEY_UNEXTRACTABLE              = 9033;
	public static final int CGP11_RTN_MECHANISM_INVALID              = 9034;
	public static final int CGP11_RTN_MECHANISM_PARAM_INVALID        = 9035;
	public static final int CGP11_RTN_OBJECT_HANDLE_INVALID          = 9036;
	public static final int CGP11_RTN_OPERATION_ACTIVE               = 9037;
	public static final int CGP11_RTN_OPERATION_NOT_INITIALIZED      = 9038;
	public static final int CGP11_RTN_PIN_INCORRECT                  = 9039;
	public static final int CGP11_RTN_PIN_INVALID                    = 9040;
	public static final int CGP11_RTN_PIN_LEN_RANGE                  = 9041;
	public static final int CGP11_RTN_PIN_EXPIRED                    = 9042;	
	public static final int CGP11_RTN_PIN_LOCKED                     = 9043;
	public static final int CGP11_RTN_SESSION_CLOSED                 = 9044;
	public static final int CGP11_RTN_SESSION_COUNT                  = 9045;	
	public static final int CGP11_RTN_SESSION_HANDLE_INVALID         = 9046;
	public static final int CGP11_RTN_SESSION_PARALLEL_NOT_SUPPORTED = 9047;
	public static final int CGP11_RTN_SESSION_READ_ONLY              = 9048;
	public static final int CGP11_RTN_SESSION_EXISTS                 = 9049;
	public static final int CGP11_RTN_SESSION_READ_ONLY_EXISTS       = 9050;
	public static final int CGP11_RTN_SESSION_READ_WRITE_SO_EXISTS   = 9051; 
	public static final int CGP11_RTN_SIGNATURE_INVALID              = 9052;
	public static final int CGP11_RTN_SIGNATURE_LEN_RANGE            = 9053;
	public static final int CGP11_RTN_TEMPLATE_INCOMPLETE            = 9054;
	public static final int CGP11_RTN_TEMPLATE_INCONSISTENT          = 9055;
	public static final int CGP11_RTN_TOKEN_NOT_PRESENT              = 9056;
	public static final int CGP11_RTN_TOKEN_NOT_RECOGNIZED           = 9057;
	public static final int CGP11_RTN_TOKEN_WRITE_PROTECTED          = 9058;
	public static final int CGP11_RTN_UNWRAPPING_KEY_HANDLE_INVALID  = 9059;
	public static final int CGP11_RTN_UNWRAPPING_KEY_SIZE_RANGE      = 9060;
	public static final int CGP11_RTN_UNWRAPPING_KEY_TYPE_INCONSISTENT     = 9061;
	public static final int CGP11_RTN_USER_ALREADY_LOGGED_IN         = 9062;
	public static final int CGP11_RTN_USER_NOT_LOGGED_IN             = 9063;
	public static final int CGP11_RTN_USER_PIN_NOT_INITIALIZED       = 9064;
	public static final int CGP11_RTN_USER_TYPE_INVALID              = 9065;	
	public static final int CGP11_RTN_USER_ANOTHER_ALREADY_LOGGED_IN = 9066;
	public static final int CGP11_RTN_USER_TOO_MANY_TYPES            = 9067;
	public static final int CGP11_RTN_WRAPPED_KEY_INVALID            = 9068;
	public static final int CGP11_RTN_WRAPPED_KEY_LEN_RANGE          = 9069;
	public static final int CGP11_RTN_WRAPPING_KEY_HANDLE_INVALID    = 9070;
	public static final int CGP11_RTN_WRAPPING_KEY_SIZE_RANGE        = 9071;
	public static final int	CGP11_RTN_WRAPPING_KEY_TYPE_INCONSISTENT = 9072;
	public static final int CGP11_RTN_RANDOM_SEED_NOT_SUPPORTED      = 9073;
    public static final int CGP11_RTN_RANDOM_NO_RNG                  = 9074;
	public static final int CGP11_RTN_BUFFER_TOO_SMALL               = 9075;
	public static final int CGP11_RTN_SAVED_STATE_INVALID            = 9076;
	public static final int CGP11_RTN_INFORMATION_SENSITIVE          = 9077;
	public static final int CGP11_RTN_STATE_UNSAVEABLE               = 9078;
	public static final int CGP11_RTN_CRYPTOKI_NOT_INITIALIZED       = 9079;
	public static final int CGP11_RTN_CRYPTOKI_ALREADY_INITIALIZED   = 9080;
	public static final int CGP11_RTN_MUTEX_BAD                      = 9081;  
	public static final int CGP11_RTN_MUTEX_NOT_LOCKED               = 9082;
	public static final int CGP11_RTN_VENDOR_DEFINED                 = 9083;

	/**
	 * Aliases the general memory-allocation code, so token calls and general calls report this
	 * condition as the same value, 5002.
	 */
	public static final int CGP11_RTN_MEMORY_ALLOCATE_FAIL = CGCryptoJNI.CG_RTN_MEMALLOC_ERROR;
	/**
	 * Likewise aliases CG_RTN_LIB_EXPIRE, giving 5007 in both families.
	 */
	public static final int CGP11_RTN_LIB_EXPIRE           = CG_RTN_LIB_EXPIRE;
	
	/**
	 * Object and library conditions on the token side use 9100 and up, after the 9001 to 9083
	 * block.
	 */
	public static final int CGP11_RTN_OBJECT_NOT_EXIST                = 9100;
	public static final int CGP11_RTN_OBJECT_EXIST                    = 9101;
	public static final int CGP11_RTN_OBJECT_HAS_PROBLEM              = 9102;
	public static final int CGP11_RTN_LOAD_LIBRARY_FAIL               = 9110;
	public static final int CGP11_RTN_LIBRARY_NOT_LOAD                = 9111;
    public static final int CGP11_RTN_SLOT_NOT_FOUND		          = 9112;
    
    /**
     * Sits apart at 9990, outside every other range.
     */
    public static final int CGP11_RTN_FORCE_USER_CHANGE_PIN		  = 9990;

	
	/**
	 * Catch-all value 9999, the highest code defined here.
	 */
	public static final int CGP11_RTN_UNKNOW_ERROR		          = 9999;

	/**
	 * Verification bits: 0x01 and 0x02 are independent, so they can be OR-ed together.
	 */
	public static final int CG_FLAG_VERIFY_CRL                        = 0x02;
	/**
	 * Zero sets no bits, so OR-ing it into a mask changes nothing and testing for it with a
	 * bitwise AND always yields 0.
	 */
	public static final int CG_FLAG_VERIFY_CONTENT_ONLY               = 0x00;
	public static final int CG_FLAG_VERIFY_CERTCHAIN                  = 0x01;
	/**
	 * Combines chain and CRL bits: 0x01 | 0x02 = 0x03.
	 */
	public static final int CG_FLAG_VERIFY_FULL                       = (CG_FLAG_VERIFY_CERTCHAIN|CG_FLAG_VERIFY_CRL);
	/**
	 * Each of these flags uses one separate bit (0x1000, 0x2000, 0x4000 and so on), so any
	 * combination can be OR-ed into one int.
	 */
	public static final int CG_FLAG_BASE64_ENCODE                     = 0x0001000;
	public static final int CG_FLAG_BASE64_DECODE                     = 0x0002000;
	public static final int CG_FLAG_DETACHMSG                         = 0x0004000;
	public static final int CG_FLAG_ENVELOPING                        = 0x0008000;
	public static final int CG_FLAG_ENVELOPED                         = 0x0010000;
	public static final int CG_FLAG_MANIFEST                          = 0x0020000;
	public static final int CG_FLAG_DATA_APPEND_NULL                  = 0x0040000;
	/**
	 * Combines detached-message and append-null bits: 0x0004000 | 0x0040000 = 0x0044000.
	 */
	public static final int CG_FLAG_1_5_COMPATABLE                    = (CG_FLAG_DETACHMSG|CG_FLAG_DATA_APPEND_NULL);
	/**
	 * Has the same value, 0x0080000, as CG_FLAG_SUBJECT_ORGANIZATIONAL_UNIT_NAME below.
	 */
	public static final int CG_FLAG_SUBJECT_PARTIALMATCH              = 0x0080000;
	/**
	 * Hex-encode and verify-disabled use the higher bits 0x1000000 and 0x2000000, clear of every
	 * flag above them.
	 */
	public static final int CG_FLAG_HEX_ENCODE                        = 0x1000000;
	public static final int CG_FLAG_VERIFY_DISABLED                   = 0x2000000;
	/**
	 * The subject-field flags reuse bit values of the message flags: 0x0010000 equals
	 * CG_FLAG_ENVELOPED, 0x0020000 equals CG_FLAG_MANIFEST and 0x0040000 equals
	 * CG_FLAG_DATA_APPEND_NULL, so a mask holding both kinds cannot be split apart by value.
	 */
	public static final int CG_FLAG_SUBJECT_COMMON_NAME               = 0x0010000;
	public static final int CG_FLAG_SUBJECT_RSA_EMAILADDR             = 0x0020000;
	public static final int CG_FLAG_SUBJECT_ORGANIZATION_NAME         = 0x0040000;
	public static final int CG_FLAG_SUBJECT_ORGANIZATIONAL_UNIT_NAME  = 0x0080000;
	public static final int CG_FLAG_SUBJECT_COUNTRY_NAME              = 0x0100000;
	public static final int CG_FLAG_SUBJECT_DEVICE_SERIAL_NUMBER      = 0x0200000;
	
	/**
	 * Two independent bits, 0x01 and 0x02; their combination is 0x03.
	 */
	public static final int CG_FLAG_DELETE_REQUEST_CERT               = 0x01;
	public static final int CG_FLAG_WRITE_CERT_TO_CSP                 = 0x02;
	
	//Object Type
	public static final int CG_TYPE_CERTIFICATE            = 0x01;
	/**
	 * Object types are sequential small integers from 0x01 to 0x0e (1 to 14), meant as single
	 * values rather than bits to combine.
	 */
	public static final int CG_TYPE_CERTREQUEST            = 0x02;
	public static final int CG_TYPE_CRL                    = 0x03;
	public static final int CG_TYPE_PKCS7                  = 0x04;
	public static final int CG_TYPE_SIGNERINFO             = 0x05;
	public static final int CG_TYPE_PRIVATEKEY             = 0x06;
	public static final int CG_TYPE_PUBLICKEY              = 0x07;
	public static final int CG_TYPE_STORE                  = 0x08;
	public static final int CG_TYPE_HASH                   = 0x09;
	public static final int CG_TYPE_SYMKEY                 = 0x0a;
	public static final int CG_TYPE_PKCS12                 = 0x0b;
	public static final int CG_TYPE_PKCS8                  = 0x0c;
	public static final int CG_TYPE_PKCS8INFO              = 0x0d;
	public static final int CG_TYPE_HMAC                   = 0x0e;
	
	
	/**
	 * Symmetric algorithm identifiers 1 to 4; they are plain values, not bit flags.
	 */
	public static final int CG_ALGOR_DES                   = 0x01;
	public static final int CG_ALGOR_3DES                  = 0x02;
	public static final int CG_ALGOR_IDEA                  = 0x03;
	public static final int CG_ALGOR_RC4                   = 0x04;
	/**
	 * MD5 and SHA1 reuse the values 0x01 and 0x02 already taken by DES and 3DES, so only the
	 * parameter a value goes to tells which kind it is.
	 */
	public static final int CG_ALGOR_MD5			         = 0x01;
	public static final int CG_ALGOR_SHA1			         = 0x02;
	
	/**
	 * ECB and CBC mode bits, 0x10 and 0x20, sit below the hash flags and can be OR-ed with an
	 * algorithm value in the low bits.
	 */
	public static final int CG_FLAG_MODE_ECB                = 0x0010;
	public static final int CG_FLAG_MODE_CBC                = 0x0020;
	
	/**
	 * 0x010000 and 0x020000 are separate bits; they also equal CG_FLAG_ENVELOPED and
	 * CG_FLAG_MANIFEST in value.
	 */
	public static final int CG_FLAG_DOHASH                  = 0x010000;
	public static final int CG_FLAG_NOHASHOID               = 0x020000;
	
	/**
	 * Key-derivation bits 0x0100 and 0x0200, distinct from the mode bits 0x0010 and 0x0020 above.
	 */
	public static final int CG_FLAG_PKCS5_PBKDF1       = 0x0100;
	public static final int CG_FLAG_PKCS5_PBKDF2       = 0x0200;	
	
	/**
	 * Returns the stored int as is, 0 until assigned.
	 */
	public int GetpObjectListArray() { return   pObjectListArray; }


	/**
	 * Widens the int ErrorCode to long; after VerifyServerResponse it holds either 0 or 5907.
	 */
	public long GetErrorCode() { return   ErrorCode; }
	/**
	 * Stores the value with no range check; no Java method here reads Codepage back.
	 */
	public void SetCodePage(int p_codepage ) { Codepage=p_codepage; }


	              

    /**
     * As for every native method here, the JVM binds this to a function exported under its JNI
     * name in an already loaded native library; if none provides it, the first call throws
     * UnsatisfiedLinkError.
     */
    public native String    GetVersion(long flags);
    public native String    GetWINDIR();
    public native String    ReadFile(String path, long type);
	public native void   CAPISetDisplayMessageFont(String pFontName, int size);
	public native void   CAPISetLanguage(String strlang);
	public native String CAPIEncode (String strContent, String strCodeType);
	public native String CAPIDecode (String strContent, String strCodeType);
	/**
	 * Same input as acceptPKCS7 below, but flags and result are 64-bit longs instead of ints.
	 */
	public native long   CAPIAcceptPKCS7(String pP7 , long dwFlags);
	public native int    acceptPKCS7(String pP7, int flags);

	public native String CAPIPKCS7GetUserCertificate(String pP7Cert);
	public native String CAPIUsrCertGetProvName(String hStore, int flags, int type);
	/**
	 * Store, search string and serial number are passed as Strings, with the timeout as a separate
	 * int.
	 */
	public native String CAPIGetCerts( String hStore, String str, String pSN, int flag, int type, int timeout);
	public native String CAPICertGetDigest(String strCert, int flag);
	public native String CAPICertGetSerialNumber(String strSigner, int Flags);
	public native String CAPICertGetSubject(String strSigner, int Flags);
	public native String CAPICertGetIssuer(String strSigner, int Flags);
	public native String CAPICertGetNotBefore(String strSigner, int Flags);
	public native String CAPICertGetNotAfter(String strSigner, int Flags);
	/**
	 * Both error getters widen their int field to long, so callers comparing against the int
	 * constants get a long comparison.
	 */
	public  long GetErrorReference(){ return errrefno; }
	public  long GetErrorSignature(){ return errsignno; }
	
	/**
	 * Signed data is passed as a String while the original data is a raw byte array, so callers
	 * holding text must turn it into bytes themselves.
	 */
	public native int     CAPIVerify(String strSignedData, byte[] strOriginalData,String 
			strOID,int verifyflags, int certtype, int timeout);
	/**
	 * The three verify getters only return their fields; they hold null until something assigns
	 * them.
	 */
	public  String GetVerifyRtnSignerInfo(){ return   strSignerInfo; }
	public  String GetVerifyRtnSignerCert(){ return   strSignerCert; }
	public  String GetVerifyRtnCert(){ return   RtnCert; }

	// Succeeds only when the given response matches the expected server response.
	public  int VerifyServerResponse(String strResponse ) {
		// Fails when the stored response is empty or the given one differs; String.equals is exact
		// and case-sensitive. For example, stored "abc" with given "ABC" sets ErrorCode to 5907.
		if ( ( ServerResponse.length()==0 ) ||  (strResponse.equals(ServerResponse)==false)  ){
			// A mismatch leaves state untouched, so an earlier success still counts after a later
			// failure.
			ErrorCode = CG_RTN_BAD_INITCODE;
		}else{
			// Exact match, e.g. stored "abc" with given "abc", sets ErrorCode to 0.
			ErrorCode = CG_RTN_SUCCESS;
			// Marks the instance as having passed the response check; this is the only place in
			// the class that writes state.
			state = 1;
		}
		// Returns the same code it just stored, so callers can use either the result or
		// GetErrorCode.
		return ErrorCode;
	}

	/**
	 * Data to sign goes in as bytes; certificate, OID, PIN and signer path are Strings, followed
	 * by flags, context size and a dialog timeout.
	 */
	public native String    CAPISign( byte[] bytesData, String strSignerCert,String  strOID, String pin, String signerPath,
			int lFlags,  int lContextSize, int lDlgTimeout);

	/**
	 * Returns an int; CAPIMultiSignFinal takes an int of the same type as hMultiSign.
	 */
	public native int       CAPIMultiSignInit(String strSignerCert, int lFlags);
	public native void      CAPIMultiSignFinal(int hMultiSign);

	/**
	 * Recipients are given as one String and the content as bytes; the result is a String.
	 */
	public native String    CAPIEncrypt( String strRecipientCertsProp,int lAlgID, int iBlockLength,byte[] bytesContent, 
			int lFlags, int lDlgTimeout);
	public native String    CAPIDecrypt(  String strEnvelopedData,int lAlgID, int iBlockLength );
	/**
	 * Register and unregister take the same parameters, a certificate String and long flags, and
	 * return long.
	 */
	public native long       CAPIRegisterCertificate(String strCert, long dwFlags);
	public native long       CAPIUnRegisterCertificate(String strCert, long dwFlags);

	/**
	 * Export takes a serial number, a password and a target path plus a byte array; import reads
	 * from a path with its password and a container name.
	 */
	public native int       CAPIExportPKCS12(String pszSN, int dwFlags, int lDlgTimeout, String pwd, byte[] bytesData, String pfxPath);
	public native int       CAPIImportPKCS12(String pfxPath, String pfxPwd, String pszContName, int dwFlags);

	/**
	 * Encrypt takes bytes and returns a String, while decrypt takes that String form, so the
	 * ciphertext crosses JNI as text both ways.
	 */
	public native String    CAPISymmetricEncrypt(int lAlgID, String strKey, byte[] bytesContent);
	public native String    CAPISymmetricDecrypt(int lAlgID, String strKey, String strContent);
	
	public native void      ShowDebugMessage(long dwMode);
	/**
	 * Index-based query with 64-bit type and flags; each call returns one String for the given
	 * index.
	 */
	public native String    enumProviders(int dwIndex, long dwType, long dwFlags);


	/**
	 * Returns gblobRSP_p unchanged.
	 */
	public  String getExtValue(){ return gblobRSP_p; }

	public native int	     DetectToken(String strReaderName);

	public native String   ListReaders(String strInitStr); 
	public native String   ReaderListDlg(String strInitStr); 
	public native String   GetServerAuth();
	/**
	 * Returns giCritical unchanged.
	 */
	public  int getCritical(){ return giCritical; }

	public native long     CheckPermission();

	/**
	 * Certificate as a String and data as bytes; CryptCertEncrypt below adds an algorithm id to
	 * the same shape.
	 */
	public native String    CAPICertEncrypt( String strX509Cert, byte[] bytesData,int lFlags);



	/**
	 * Key and data are byte arrays and the data length is passed separately as cbData.
	 */
	public native String    CAPIPFXSign( byte []pDSAPrivateKey, String strSignerCert, byte []
			pbData, long cbData, long dwFlags);

	/**
	 * Both getters return their fields unchanged.
	 */
	public   String getSignCert() {  return mstrSignCert; }
	public  String getSignTimestamp() { return mstrTimestamp; }





	/**
	 * The KeySpec parameter hides the KeySpec field inside this call; retVal is an input String,
	 * since Java cannot pass a String back through a parameter.
	 */
	public native String    createPKCS10(String pszSubjectDN,int KeySpec, 
			String userInfo, String userType, int provType, 
			int flags,  String retVal
	);

	public native  long utilDetectICCard(String pszCardCommand, 
			int ccSize, int timeout);


	/**
	 * Both the certificate and the path are passed as ints, not Strings.
	 */
	public native  long CryptVerifyCertChain(int pp_X509Cert,
			int pszPath, int flags, int timeout);

	public	native long CryptNBDisk2PFX(String pszCertPath, String pszP12Path, String pszContainerName, String pwd, long flags);

	/**
	 * pp_phObject is a plain int passed by value, so the native side cannot change the caller's
	 * variable through it.
	 */
	public	native long P11PFXImportSC(String filepath, String passwd, String label, int pp_phObject);

	/**
	 * The only method here that returns a String array; it is keyed by the same int object
	 * parameter as P11PFXImportSC.
	 */
	public	native String[] P11HPCGetBasicData(int pp_phObject);

	public	native int CryptAddCertToStore(int hCert, int pszTokenType);
	
	public	native int CryptAddCRLToStore(String crl, long flags);

	/**
	 * Store name and extra parameters are Strings; the result is a long.
	 */
	public native long CryptLoadStore(String pszStoreName, String pszExtraParameters);
	
	/**
	 * Takes the library path as a String; P11InitEx and P11MTInit below take a path of the same
	 * kind.
	 */
	public native int P11Init(
			String pszDllPathName
	);
	public native int P11SessionOpen();
	/**
	 * Like P11SessionOpen but selects a slot by number.
	 */
	public native int P11SessionOpenEx(int SlotNum);
	/**
	 * User and SO login each take their PIN as a String.
	 */
	public native int P11Login( String pwcPIN);	
	public native int P11SOLogin( String pwcSO_PIN);	
	public native int P11Logout();
	public native int P11SessionClose();
	public native int P11Final();
	/**
	 * Old and new PIN go in together as Strings.
	 */
	public native int P11ChangePin(String pwcOldPIN, String pwcNewPIN);
    public native int P11SetSlotByReaderName(String szReaderName);
    /**
     * Certificate lookup by label, subject, issuer and serial number, with flags and an
     * object-class int.
     */
    public native String P11ReadCertificateEx( String szObjLabel, String szSubject, int flags, String szIssuer, String szSN, int P11CKOType);

	
	/**
	 * Key size is passed as the String szBits, not as a number.
	 */
	public native int P11CryptGenerateKeyPair(
		String szPriKeyLabel, 
		String szPubKeyLabel, 
		String pAlgorithm,
		String szBits,	
		int dwFlags
    );

	public native int P11CryptGetPublicKey(String szObjLabel );

	/**
	 * Public and private keys are int handles; the subject information is a String.
	 */
	public native int CryptGenerateCertRequest(
		int p_hPublicKey, 
		int p_hPrivateKey, 	
		String subjectInfo
	);

	public native int P11WriteX509Cert(
		 String szContainerName,
		 String pxcCertPath,
		 String szLable
    );

	/**
	 * The Base64 request parameter psRtnCsrIn64 is an input String; the generated request comes
	 * back as the return value.
	 */
	public native String P11GenerateCertRequest(
	    String szContName, 
		String szObjLabel, 
		String pwcSubject, 
		String pAlgorithm,
		int KeySpec, 
		String psRtnCsrIn64
    );

	/**
	 * PIN travels as a byte array here, unlike the String PIN of P11Login and P11SignEx.
	 */
	public native String P11Sign(
		 String pwcTBS,
		 int dwOid, 
		 byte[] pszPin, 
		 int dwFlags
		
	);	

	/**
	 * Same parameter layout as CAPISignEx, with an object label in place of the signer certificate
	 * and path.
	 */
	public native String P11SignEx( byte[] bytesData, String szObjLabel, String strOID, String pin,
			int lFlags, int lContextSize, String extValue, String proxy, int timeout);
	
	public native int P11TokenFormat(String szLabel, String pwcSO_PIN);

	/**
	 * Enveloped data is a String and the PIN is a byte array.
	 */
	public native String P11Decrypt(
		 String    szEnvelopped,
		  byte[] pwcPIN, 
		 int dwFlags
	);

	
	/**
	 * Returns an int; P11GetObjectListLabel and P11GetObjectListObjectType read entries by index
	 * together with the same type parameter.
	 */
	public native int P11GetObjectList(int dwType);

	public native String P11GetObjectListLabel(int dwIndex, int dwType);	

	/**
	 * Takes an array id and a count, both ints, of the same types as GetpObjectListArray returns
	 * and P11GetObjectList yields.
	 */
	public native int P11ReleaseObjectList(int PointArrayObjectID, int iCount);	

	public native int P11WriteP7Cert(
			 String pszCertPath, 
			 String pszObjLabel, 
			 String sMsg
	);

	public native String P11ReadCertificate( String pszObjLabel, int type);

	/**
	 * Deletion by label with key type, flags and a timeout.
	 */
	public native int P11CryptDeleteObject(
			String pszObjLabel,
			 int KeyType,
			 int dwFlags,
			 int timeout
    );

	public native int P11ChangeObjectLabel(String pszOldLabel, String pszNewLabel, int dwFlags);

	public native int P11GetObjectListObjectType(int dwIndex, int dwType);
	
	/**
	 * Every argument, including the proxy port and the timeout, is passed as a String.
	 */
	public native int  CryptOCSPVerifyCert(
			   String szCertPath, 
			   String szIssCertPath, 
			   String HttpResponderUrlOrOcspSignerPath, 
			   String szHttpProxy,
			   String HttpProxyPort, 
			   String nTimeOut,
			   String pOCSPData

//		  pOCSPData = NULL, without replaying content of OCSP reponse.
//		 	  otherwise, replay with the OCSP info, which user can parse the content of OCSP reponse.	
    );


	
	public native int P11SetCurrentSlot(int SlotNum);
	
    /**
     * Same leading parameters as CAPISign, but the dialog timeout is replaced by extValue, proxy
     * and a network timeout.
     */
    public native String    CAPISignEx( byte[] bytesData, String strSignerCert,String  strOID, String pin, String signerPath,
			int lFlags,  int lContextSize, String extValue, String proxy, int timeout);    
    
    /**
     * Certificate, provider and PIN are Strings, followed by timeout and flags ints.
     */
    public native int	    DetectReplug(String signerCert, String provider, String pin, int timeout, int flags);
    /**
     * These sign calls each take two Strings and two longs and return a String; their Ex forms
     * further down add extValue, proxy and timeout.
     */
    public native String  signTrnsf(String rcv_str, String dosn_str, long tro, long crt_str);
    public native String  signDep(String brnch_Id, String amt_str, long flags, long wdl_cur_str);
    public native String  signTrnBck(String rmtReq, String revToBr, long tro, long refLvl);
    public native String  signCncl(String rmtReq, String dosn_str, long flags, long cncl_stgType);
    public native String  signDiscnt(String acpt_bk, String dosn, long flags, long wdl_cur);
    public native String  signCnclDiscnt(String acptBk, String dosn, long flags, long cncl_stgType);
    /**
     * signDrwr takes a count as its first argument; P11signDrwr has the same parameters except the
     * trailing whr.
     */
    public native String signDrwr(long lDrwrCount,String DrwrInfo, String OID, long drwr_cur, long whr);
    public native String P11signDrwr(long lDrwrCount,String DrwrInfo, String OID, long drwr_cur);
    /**
     * The verify calls share a trailing shape of flags, amount and currency as longs and return
     * long.
     */
    public native long verifyDrwrByPart(long nVerifyPart, long hPart, String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native long verifyPayingBk(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native long verifyAcptBk(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native long verifyGrntBk(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native long verifyVisaBk(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    /**
     * Takes a long package value plus a String.
     */
    public native long countDrwr(long hReturnPackage, String Dosn_extract);

    public native long verifyWdlBk(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native long verifyAllDrwr(String szSigResult, String szDosn, long dwFlags, long l_Amt, long l_Cur);
    public native String signTrnsfEx(String rcv_str, String dosn_str, long tro, long crt_str, String extValue, String proxy, int timeout);
    public native String signDepEx(String brnch_Id, String amt_str, long flags, long wdl_cur_str, String extValue, String proxy, int timeout);
    public native String signTrnBckEx(String rmtReq, String revToBr, long tro, long refLvl, String extValue, String proxy, int timeout);
    public native String signCnclEx(String rmtReq, String dosn_str, long flags, long cncl_stgType, String extValue, String proxy, int timeout);
    public native String signDiscntEx(String acpt_bk, String dosn, long flags, long wdl_cur, String extValue, String proxy, int timeout);
    public native String signCnclDiscntEx(String acptBk, String dosn, long flags, long cncl_stgType, String extValue, String proxy, int timeout);
    public native String signDrwrEx(long lDrwrCount,String DrwrInfo, String OID, long drwr_cur, long whr, String extValue, String proxy, int timeout);
    /**
     * Unlike signDrwrEx it adds an object label and PIN and drops the whr argument.
     */
    public native String P11signDrwrEx(long lDrwrCount,String DrwrInfo, String OID, String szObjLabel, String pin, long drwr_cur, String extValue, String proxy, int timeout);
    
    /**
     * Adds an explicit algorithm id to the parameters of CAPICertEncrypt.
     */
    public native String    CryptCertEncrypt( String strX509Cert, byte[] bytesData, int lAlgID, int lFlags);
    /**
     * PIN and signer path are passed as Strings, with an algorithm id and flags.
     */
    public native String    CryptCertDecrypt(String strEnvelope, String strEnCert , String pin, String signerPath, int algoID ,int flags );

	public native long      CAPIDeleteUsrCert(  String pszSN,   String pszStoreName,  int dwFlags,   int lDlgTimeout);

	public native long      CAPIPFXImportSC(  String pfxPath,   String pfxPwd,   String pszContName,   int dwFlags);

	/**
	 * Takes the PKCS12 data as bytes, old and new passwords as Strings and a long dialog timeout.
	 */
	public native long      CAPIChangeP12Pwd( byte[] pbPKCS12Cert, String oldpwd, 
			 String newpwd, long dlgTimeout);

	
	
	/**
	 * XML content and template are passed as whole Strings, and the signed result is returned as a
	 * String.
	 */
	public native String  XMLCAPISignTemplate( String pszXMLContent, 
			 String pszTemplateXML, 
			 String pszSignerCert,
			 String oid,
			 int CertUsage,
			 long dlgTimeout
			
	);  

	
	/**
	 * Verification takes the XML and signer certificate as Strings, with flags, a PIN mode and a
	 * timeout.
	 */
	public  native long XMLCAPIIFXVerify( String pszXMLContent,   String pszSignerCert,
			 int dwFlags,  int PassPinType,   int nTimeOut) ;
 	
	    
	public  native String CAPI_XGetUserCertificate(  String pszIssLabels,  String pszIssuerName, int PassPinType,	int TimeOut);

	  /**
	   * Takes the PIN twice, once as the String pwcPIN and once as the byte array pszPin.
	   */
	  public   native String   CryptSign( String pszObjLabel, String pwcPIN,String pwcTBS,
				 int dwOid,   byte[] pszPin,   int dwFlags,   int timeout);

	  /**
	   * Same parameters as CAPIVerify with an int certificate handle placed first.
	   */
	  public   native int      CryptVerify( int hCert, String strSignedData, byte[] bytesOriginalData,
				 String strOID, int verifyflags, int certtype, int timeout);

		/**
		 * Extends the XML sign call with PIN, signer path, extValue, proxy and a network timeout.
		 */
		public native String   XMLCAPIIFXSignEx(String pszXMLContent,
				 String pszTemplateXML,
				 String pszSignerCert,
				 String pszOID,
				 String pszPin,
				 String pszSignerPath,
				 int dwFlags,   
				 int dlgTimeout,
				 String extValue, 
				 String puProxy, 
				 int nITimeOut
				 
		);

		/**
		 * Unlike XMLCAPISignTemplate it takes int flags rather than a certificate-usage int, and
		 * adds extValue, proxy and timeout.
		 */
		public native String    XMLCAPISignTemplateEx( String pszXMLContent,
				 String pszTemplateXML,

				 String pszSignerCert,
				 String oid,
				 int dwFlags,
				 long dlgTimeout, 
				 String extValue, 
				 String puProxy, 
				 int nITimeOut

		);
/**
 * Adds an extension by OID to the OCSP object passed as an int, with content as a String and
 * criticality as an int.
 */
public native int CryptOCSPReqAddReqExtensionByOID(
	 int pp_OCSP,  String pszOID, String contentInfo, int critical);


public native int CryptOCSPReqAddSingleReqExtensionByOID(
	 int pp_OCSP,  String pszOID, String contentInfo, int critical);

/**
 * Reads an extension by OID and offset; the offset parameter is named offser.
 */
public native int CryptOCSPRspGetRspExtensionByOID(
	 int pp_OCSP,  String pszOID, int offser);

public native int CryptOCSPRspGetSingleRspExtensionByOID(
		 int pp_OCSP,  String pszOID, int offser);

/**
 * Takes only the XML content and template, with no signer or flags.
 */
public native String XMLCAPISignTemplateUpdate(String pszXMLContent, 
	 String pszTemplateXML);

/**
 * Token counterpart of the XML template sign, choosing the signer by label.
 */
public native String P11XMLSignTemplate(String pszXMLContent, 
	String pszTemplateXML, 
	String label, 
	long dlgTimeout); 

/**
 * Adds OID, PIN, extValue, proxy and timeout to P11XMLSignTemplate.
 */
public native String P11XMLSignTemplateEx(String pszXMLContent, 
	String pszTemplateXML, 
	String label, 
	String oid,
	String pin,
	long dlgTimeout,
	String extValue,
	String puProxy,
	int nITimeOut); 

public native String P11XMLIFXSign(String pszXMLContent,
	String pszTemplateXML,
	String label,
	String pszOID,
	int dwFlags);

/**
 * Adds PIN, signer path, extValue, proxy and timeout to P11XMLIFXSign.
 */
public native String P11XMLIFXSignEx(String pszXMLContent,
	String pszTemplateXML,
	String label,
	String pszOID,
	String pin,
	String signerPath,
	int dwFlags,
	String extValue,
	String puProxy,
	int nITimeOut);

    /**
     * MultiSignInit takes no handle back from the caller, and MultiSignUpdate and MultiSignFinal
     * take none either.
     */
    public native int MultiSignInit(String pszXMLInfo,
			  String pszSignerCert,
	          String appPath,
	          String TemplateXML,
	          int dwFlags,
	          int dlgTimeout, 
			  String extValue,
			  String qaProxy,
			  int    nTimeOut);
    
    public native int MultiSignFinal();
    
    /**
     * The byte count is passed separately from the array as dwSize.
     */
    public native String MultiSignUpdate(byte[] pbData, int dwSize);
   
	
	  /**
	   * Each Update call takes a single data String and returns a String.
	   */
	  public native String    signTrnsfUpdate(String data);
	  public native String    signDepUpdate(String data);
	  public native String    signTrnBckUpdate(String data);

	  public native String    signCnclUpdate(String data);

	  public native String    signDiscntUpdate(String data);
	  public native String    signCnclDiscntUpdate(String data);

	  /**
	   * Unlike the other Update calls it also takes a long count.
	   */
	  public native String    signDrwrUpdate(long count, String data);

		/**
		 * Takes only content, template and OID, with no signer or timeout.
		 */
		public native String    XMLCAPIIFXSignUpdate( String pszXMLContent,
				 String pszTemplateXML,
				 String pszOID);
	 
	    
	    /**
	     * Returns strTAC unchanged.
	     */
	    public  String  GetTAC() {
	               return  strTAC; 
	    }
	    

   

	    /**
	     * Returns an int, the same type as the hOCSPRequest parameter of
	     * P11CryptOCSPVerifyCertByOCSPReq.
	     */
	    public  native int P11CryptCreateOCSPRequest(String szContName,
                String szObjLabel,
				String szCertPath,
				String pszHttpResponderOrSignerWithRealNameOfCert,
				int dwFlags);
	    
	    public  native int P11CryptOCSPVerifyCertByOCSPReq(int hOCSPRequest,
	    		String szObjLabel,
	    		String szCertPath,
				String pszHttpResponderOrSignerWithRealNameOfCert,
			    int nTimeOut);
	    

	    /**
	     * Read length and write length are passed explicitly as ints.
	     */
	    public  native String P11ReadData(String pszObjLabel, int nLength, int dwFlags);
	    /**
	     * Source is a byte array and its length goes separately as dwLength.
	     */
	    public  native int P11WriteData(byte[] pszSrc, String pszLabel, int dwLength, int dwFlags);
	    public  native int P11InitEx(String szCrytokiDllPathName,int pZero);
	    
	    /**
	     * Same parameters as P11GenerateCertRequest plus a trailing flags int.
	     */
	    public  native String P11GenerateCertRequestEx(
	    String szContName, 
		String szObjLabel, 
		String pwcSubject, 
		String pAlgorithm,
		int KeySpec, 
		String psRtnCsrIn64,
		int dwFlags);
	    public  native int  P11MTInit(String szCrytokiDllPathName);

	    /**
	     * Checks an object by label and key type with flags, returning an int.
	     */
	    public native int P11DetectObject(
			 String pszObjLabel,
			 int KeyType,
			 int dwFlags
	    );
	    /**
	     * Takes the certificate as an int, while CryptCertGetExtension takes it as a String.
	     */
	    public   native String CryptCertGetSubject(int phUserCert, int nEncode);
	    public   native String CryptCertGetExtension(String strCert, int dwFlags);
	    
	    /**
	     * Takes a PIN String and a configuration file path.
	     */
	    public native int  P11InitPIN(String pszSC_PIN, String pszConfigFile);
	    public native int  P11GetRetryCounter(int nCertFlag);
	    /**
	     * Old and new SO PIN go in together as Strings.
	     */
	    public native  int P11ChangeSoPin(
	    		String poldSoPin,
	    		String pnewSoPin
			);
	    public native String P11GetSerialNumber();
	    
	    /**
	     * Certificate is passed as an int along with an object-class int.
	     */
	    public native int P11AcceptCert(int pszCert, int dwObjectClass);
	    public native int P11CryptDeleteCertificate(int hCert, int id);
	    
	    /**
	     * Key size and key type are ints here, unlike the String szBits of
	     * P11CryptGenerateKeyPair.
	     */
	    public native int P11CryptGenerateKey(String pszKeyLabel, int  nBits, int nKeyType, int  dwFlags);
	    /**
	     * Looks up by label only and returns an int.
	     */
	    public native int P11CryptGetPrivateKey( String pszObjLabel);

}
