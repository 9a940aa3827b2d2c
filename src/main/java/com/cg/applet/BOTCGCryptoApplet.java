/*
 * Bridges a browser page to native signing, certificate and smart-card routines. init extracts two
 * native libraries bundled as classpath resources into the temp directory and loads them. It then
 * builds the two native wrapper objects and copies a third library into the directory that the
 * first wrapper reports. Nearly every public method converts its text arguments where needed,
 * forwards them to one of the two wrappers, and then copies that wrapper's error code into the
 * shared err field, which GetErrorCode returns; callers must read it before the next call
 * overwrites it. init must succeed before any forwarding method is used, and destroy deletes the
 * files init created.
 */
package com.cg.applet;

import com.cg.crypto.CGCryptoJNI;
import com.cg.crypto.EnrollATL;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.AccessControlException;

/**
 * The applet container drives this class: it calls init once after construction, start and stop as
 * the page is shown or left, and destroy when the applet is discarded.
 */
public class BOTCGCryptoApplet extends Applet {
	private static final long serialVersionUID = -7681748933695725925L;
	/**
	 * Returned as-is by FSCAPIGetAppletVersion, which touches neither wrapper and so still answers
	 * when the native libraries failed to load.
	 */
	public static final String APPLET_VERSION = "1,1,10,531";
	public String HashAlgorithm = "MD5";
	/**
	 * Opaque reader list sent to every native call that accepts an advanced reader list, in place
	 * of the caller's bAdvReaderList argument, which none of those wrappers forwards.
	 */
	public String ReaderList ="OKx5GSLsOlbVh+0hmI9qsUDACDJwL/lSTZKV0zmnW5X6TUlLKyigYNJ7N0Zc4scP";
	public int providerType;
	public String providerName;
	public int KeySpec;
	public int GenKeyFlags = 0x00000003;
	/**
	 * Starts true and is cleared when extracting or loading either library in installJNI fails, or
	 * on a permission failure in CopyFile; init tests it to decide whether to create the wrappers,
	 * so false leaves both wrapper fields null.
	 */
	private boolean accessFlag = true;
	/**
	 * Combined with WriteCertToCSP by bitwise OR in acceptPKCS7; while WriteCertToCSP is 0 the
	 * flag word sent is exactly this constant.
	 */
	public int DeleteRequestCert = CGCryptoJNI.CG_FLAG_DELETE_REQUEST_CERT;
	/**
	 * Zero adds no bits to the OR in acceptPKCS7; any non-zero value adds its bits to whatever
	 * DeleteRequestCert holds.
	 */
	public int WriteCertToCSP = 0;
	/**
	 * Error code of the most recent forwarded call, from whichever wrapper served it; each
	 * forwarding method overwrites it after its native call, and ReadFile presets it to the
	 * access-denied code before its path check.
	 */
	private long err;
	/**
	 * Created in init only after both libraries loaded; most public methods dereference it, so
	 * they require a successful init first.
	 */
	private CGCryptoJNI scsbcgryptojni;
	/**
	 * Target of the enrollment methods at the end of the class, which copy the error code from
	 * this object rather than from scsbcgryptojni.
	 */
	private EnrollATL botEnroll;
	/**
	 * Handles on the temp copies made by installJNI, and on the library copied by CopyFile, held
	 * so destroy can remove them.
	 */
	File JNItemporary;
	File BOTtemporary;
	File BOTP11;

	/**
	 * Only sets defaults; no native code is touched until init, which the container calls after
	 * construction.
	 */
	public BOTCGCryptoApplet() {
		providerType = 1;
		providerName = "Microsoft Enhanced Cryptographic Provider v1.0";
		KeySpec = 1;
	}

	@Override
	public void destroy() {
		// Parent cleanup runs first. Each delete returns false instead of throwing when removal
		// fails, so a failure here goes unnoticed, and the deleteOnExit registered at install time
		// gives a second attempt when the JVM exits.
		super.destroy();
		// the files stay null when installing the libraries failed
		if (this.JNItemporary != null)
			this.JNItemporary.delete();
		if (this.BOTtemporary != null)
			this.BOTtemporary.delete();
		if (this.BOTP11 != null)
			this.BOTP11.delete();
	}

	/**
	 * Extracts the resource /FileName.dll to a new temp file and loads it with System.load. On an
	 * AccessControlException or IOException it prints the trace, clears accessFlag and returns
	 * whatever file object existed at that point: null when the failure came before
	 * createTempFile, otherwise the partly written or unloaded file, which destroy then deletes.
	 */
	private File installJNI(boolean forceInstall, String FileName) {
		File temporaryDll = null;

		try {
			// The leading slash makes the lookup absolute from the classpath root, so FileName
			// CGCryptoJNI resolves to /CGCryptoJNI.dll in the jar.
			InputStream inputStream = getClass().getResource("/" + FileName + ".dll").openStream();
			String tmpDir = System.getProperty("java.io.tmpdir");
			// createTempFile below gives each run a fresh name of the form prefix, generated part,
			// .dll, so copies left by earlier sessions can only be found by prefix; every entry in
			// the temp directory starting with FileName is deleted before the new copy is made.
			String[] tmpFiles = new File(tmpDir).list();
			for (int i = 0; i < tmpFiles.length; i++) {
				if (tmpFiles[i].startsWith(FileName))
					new File(tmpDir + "\\" + tmpFiles[i]).delete();
			}
			// createTempFile always creates a new, distinct file, so two applet instances never
			// write to the same temp path.
			temporaryDll = File.createTempFile(FileName, ".dll");
			FileOutputStream outputStream = new FileOutputStream(temporaryDll);
			// Copies in 8192-byte chunks; read returns the count actually read or -1 at end, and
			// only that count is written, so a 20000-byte library is written as 8192, 8192 and
			// 3616 bytes.
			byte[] array = new byte[8192];
			for (int i = inputStream.read(array); i != -1; i = inputStream
					.read(array)) {
				outputStream.write(array, 0, i);
			}
			// The output is closed before System.load so all written bytes are flushed to the file
			// that gets loaded.
			outputStream.close();
			inputStream.close();
			// Registered before loading so the temp copy is scheduled for removal at JVM exit even
			// if destroy never runs.
			temporaryDll.deleteOnExit();
			// System.load requires a full path name; the temp file's path is built from
			// java.io.tmpdir.
			System.load(temporaryDll.getPath());
		} catch (AccessControlException ae) {
			ae.printStackTrace();
			// This flag is the only failure signal init sees; the stack trace only goes to the
			// console.
			accessFlag = false;
		} catch (IOException e) {
			e.printStackTrace();
			accessFlag = false;
		}

		// A non-null return does not mean success: accessFlag is the real indicator.
		return temporaryDll;
	}
	
	/**
	 * Same copy-and-load steps as installJNI, but to the fixed name Path + FileName + .dll, so an
	 * existing file of that name is overwritten instead of a new temp name being chosen. Every
	 * failure returns null; only an AccessControlException also clears accessFlag, while an
	 * IOException leaves it as it was.
	 */
	private File CopyFile(String FileName,String Path){
	    File temporaryDll= null;	    
	    try {
	      InputStream inputStream = getClass().getResource("/" + FileName + ".dll").openStream();
	      // Path must already end with a separator because the name is appended directly; if
	      // init's directory were C:\Windows, the result would be C:\Windows\BOTPKCS11.dll.
	      temporaryDll = new File(Path + FileName + ".dll");
	      FileOutputStream outputStream = new FileOutputStream(temporaryDll);
	      byte[] array = new byte[8192];
	      for (int i = inputStream.read(array); i != -1;i = inputStream.read(array)) {
	        outputStream.write(array, 0, i);
	      }
	      outputStream.close();	      
	      inputStream.close();	      
	      // The copied library is scheduled for removal at JVM exit, and destroy deletes it sooner
	      // when BOTP11 is non-null.
	      temporaryDll.deleteOnExit();
	      System.load(temporaryDll.getPath());	      
	    } catch (AccessControlException ae) {	    	
	      ae.printStackTrace();
	      accessFlag=false;
	      // Nulled so destroy skips deleting the file when this call failed.
	      temporaryDll=null;
	    } catch (IOException e) {
	      e.printStackTrace();
	      temporaryDll=null;
	    }    
	    return temporaryDll;
	  }

	@Override
	public void init() {
		// Order matters: the CGCryptoJNI library loads first, then BOTenroll, then the wrappers
		// are constructed, and only then can GetWINDIR be called on the new wrapper to decide
		// where CopyFile puts BOTPKCS11.
		super.init();
		this.JNItemporary = this.installJNI(true, "CGCryptoJNI");
		this.BOTtemporary = this.installJNI(true, "BOTenroll");
		// If either extraction failed, no wrapper is created and BOTPKCS11 is not copied, so later
		// forwarding calls find null wrapper fields.
		if (accessFlag) {
			this.scsbcgryptojni = new CGCryptoJNI();
			this.botEnroll = new EnrollATL();		
			// CopyFile returns null on failure, which destroy treats as nothing to delete; a
			// failure here does not stop the wrappers from being used.
			this.BOTP11 = this.CopyFile("BOTPKCS11", this.scsbcgryptojni.GetWINDIR() + "\\");
		}
	}

	@Override
	public void start() {
		// No extra work on start or stop: loaded libraries, wrappers and copied files persist
		// until destroy.
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	// 取得版本號
	public String FSCAPIGetAppletVersion() {		
		// Constant answer that leaves err unchanged, unlike the forwarding methods.
		return APPLET_VERSION;
	}

	// 將String轉Bytes

	private byte[] String2Bytes(String data, String encoding) {
		// Converts text to bytes in the named charset; an unsupported name falls back to the
		// platform default charset instead of failing. For example, "UTF-8" turns "é" into two
		// bytes, while an unknown name yields whatever the platform default produces. A null
		// encoding throws NullPointerException, which is not caught here.
		byte[] bytesData;
		try {
			bytesData = data.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// The native side then receives platform-default bytes with no sign that the requested
			// encoding was rejected.
			bytesData = data.getBytes();
		}
		return bytesData;
	}

	// 數位簽章
	// bData為被簽署物String。
	// bEncoding為輸入bData資料之編碼方式,例如"UTF8","UTF16","BIG5"。如果傳入空字串，預設為以容器編碼方式處理。
	// bSubject輸入本次簽章需要使用之憑證使用者名稱(common name)，請務必將NULL strSubject與NULL strIssuer 都填入，
	// 程式會用"分號;"做切割來比對使用者與發證者字串。如果需要支援Google Chrome與Mozilla Firefox，則只能用這種形式來設定使用者與發證者名稱。
	// bIssuer為憑證之發證者名稱(common name)。
	// bProvider為傳入程序此憑證位在那一個CSP上，例如"SCSBT_SC_CSP"。如果傳入空字串則搜尋所有程式已知的CSP。
	// bPIN為傳入硬體載具PIN碼。如果傳入空字串，則利用視窗接受PIN碼輸入。如果傳入"*"等於告知程式不需要PIN碼，程式會用管理模式取用CSP，無法簽章。
	// iFlags指出為DETACH簽章或ATTACH簽章DETACH:0 ATTACH:1
	// iKeyUsage 指出此憑證用來簽章或加解密
	// SIGN 1
	// ENCRY 2
	// iReplugTime 指出驗證重新插入秒數,0為默認模式 ,判別的時間過長有可能回傳錯誤碼。
	// BYPASS_REPLUG:-1

	public String CAPISign(String bData, String bEncoding, String bSubject,
			String bIssuer, String bProvider, String bPIN, int iFlags,
			int iKeyUsage, int iReplugTime) {
		// Only the data is encoded, with the caller's bEncoding, before crossing to native code;
		// subject, issuer, provider and PIN go as Java strings.
		String sig = this.scsbcgryptojni.CAPISign(
				this.String2Bytes(bData, bEncoding), bSubject, bIssuer,
				bProvider, bPIN, iFlags, iKeyUsage, iReplugTime);
		// Read straight after the call so GetErrorCode reports this signature's outcome and not an
		// earlier one.
		this.err = this.scsbcgryptojni.GetErrorCode();
		return sig;
	}

	public long GetErrorCode() {		
		// Returns the cached field, not a fresh native query, so it reflects the last forwarding
		// call to either wrapper, or ReadFile's access-denied preset.
		return this.err;

	}

	public void SetCodePage(int codepage) {		
		// Unlike the other forwarding methods this does not refresh err, so GetErrorCode still
		// reports the call made before it.
		scsbcgryptojni.SetCodePage(codepage);

	}

	public int acceptPKCS7(String strCert) {
		// The flag word is the OR of the two public fields: with WriteCertToCSP at 0 only
		// DeleteRequestCert is sent, and setting both sends the union of their bits.
		int rtn = scsbcgryptojni.acceptPKCS7(strCert, this.DeleteRequestCert	| this.WriteCertToCSP);
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public long CAPIRegisterCertificate(String strProvider, long iFlags) {		
		// iFlags crosses as a long with no narrowing, and the native long result is returned
		// unchanged.
		long rtn = scsbcgryptojni.CAPIRegisterCertificate(strProvider, iFlags);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public String[] CAPIGetCerts(String provider, // 欲取得那一家CSP憑證(傳入空字串為整台電腦)
			String subject, // 憑證主旨(可傳入部分字串) 傳入空字串為全部
			int flag, // CERT_SYSTEM_STORE_CURRENT_USER 3位元代表目前使用者憑證或
						// CERT_SYSTEM_STORE_LOCAL_MACHINE 2位元代表電腦憑證
						// 設為0則預設為2
			int keyUsage, // 憑證需要簽章或加解密，簽章為1，加解密為2，設為0則預設為1
			int disableATKeySpec) // 停用KeySpecAT_KEYEXCHANGE，只尋找SIGN用的，SC_CSP不需要開啟
	{		
		// The separator ":" is both passed to native code and used for splitting, so the two
		// always agree; "A:B:C" becomes three entries. split drops trailing empty strings, so
		// "A:B:" yields two, and a null result is returned as null rather than an empty array.
		String str = this.scsbcgryptojni.CAPIGetCerts(":",provider, subject,
				flag, keyUsage, disableATKeySpec);
		// Read before the split so err reflects the native call whatever the split produces.
		err = scsbcgryptojni.GetErrorCode();
		if (str != null)
			return str.split(":");
		else
			return null;
	}

	public long CAPIDeleteUsrCert (String bProvider,// 欲自那一家CSP刪除憑證(可傳入空字串表示全部) 
		      String bSubject,// 欲自那一家使用者刪除憑證(可傳入空字串表示全部)只能用common name來搜尋) 
		      int iFlags,// 憑證位於電腦或使用者位置，USER:0 MACHINE:1 
		      int iKeyUsage)// 憑證用來簽章或加解密 ,SIGN:1 ENCRY:2 )) 與 SetupDeviceEx()、    RemoveDeviceEx() 使用並行模式時，將iKeyUsage設定為4，IFX_v1.0driver才會自動安裝與反安裝
	  {		
	  // All four selectors are forwarded as given; empty-string selectors are handed to native
	  // code without any local check.
	  long rtn=scsbcgryptojni.CAPIDeleteUsrCert(bProvider,bSubject,iFlags,iKeyUsage );
	  err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	public String CAPIEncode(String strData,// 原始資料	                    
		      String strPemTitle){// PEM標題 
		// strData is passed as a Java string, not converted with String2Bytes as the signing data
		// is.
		String rtn= scsbcgryptojni.CAPIEncode(strData, strPemTitle);		
	  err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	public String CAPIDecode(String bEncoded,// Base64txt格式之文字訊息 
		      String bPemTitle// PEM標題 
		      ) {
		String rtn= scsbcgryptojni.CAPIDecode(bEncoded, bPemTitle);
	  
	  err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	public  String ReadFile (String bFilepath,// 欲載入檔案路徑, inside the user's home folder
			              long iFlags){// 檔案型態，文字：1，二進位：0
				// Stays null whenever the path check rejects the request or canonicalization
				// throws.
				String rtn=null;
				// Preset so a rejected path or an IOException leaves GetErrorCode reporting access
				// denied instead of a stale code from an earlier call.
				err=CGCryptoJNI.CG_RTN_ACCESS_DENIED;
				try {
					// The canonical form resolves ".." segments and links, so a path such as
					// home/a/../../other is judged by where it really points.
					String path=new File(bFilepath).getCanonicalPath();
					// Appending the separator rejects the home directory itself and siblings
					// sharing its prefix: with home C:\Users\al the required prefix is
					// C:\Users\al\, so C:\Users\alice\x.txt fails while C:\Users\al\x.txt passes.
					if (path.startsWith(new File(System.getProperty("user.home")).getCanonicalPath()+File.separator)) {
						// The canonical path, not the raw argument, is what the native reader
						// receives, so the checked path and the opened path are the same.
						rtn=scsbcgryptojni.ReadFile(path,iFlags);
						err=scsbcgryptojni.GetErrorCode();
					}
				} catch (IOException e) {
					// Only logged; err keeps the access-denied preset and null is returned.
					e.printStackTrace();
				}
	return rtn;
	}
	public int DetectToken(String bToken){// 晶片卡(或模擬晶片卡)provider名稱
		// Provider name passes unchanged; the int result is whatever native detection reports.
		int rtn= scsbcgryptojni.DetectToken(bToken);	 
	  err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	public String CAPICertEncrypt ( String bCert,// 公鑰憑證base64格式
			String bData,// 欲加密訊息
			int iFlags){//0表CRYPT_ASN_ENCODING 或1CRYPT_STRING_BASE64
		 // The message is encoded with the fixed charset name "UNICODE", not a caller-chosen one
		 // as in CAPISign; the certificate string passes unchanged.
		 String rtn= scsbcgryptojni.CAPICertEncrypt(bCert, this.String2Bytes(bData, "UNICODE"), iFlags);	  
	  err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	public int CAPIMultiSignInit(String strProvider,// 指定CSP名稱
			int iFlags){		
		// This class keeps no multi-sign state; CAPIMultiSignFinal below takes only flags.
		int rtn=scsbcgryptojni.CAPIMultiSignInit( strProvider, iFlags);
		err=scsbcgryptojni.GetErrorCode();
	return rtn;
	}	 
	public void  CAPIMultiSignFinal (int iFlags){//保留
		// Returns nothing, so the outcome is visible only through GetErrorCode afterwards.
		scsbcgryptojni.CAPIMultiSignFinal( iFlags);
		err=scsbcgryptojni.GetErrorCode();
	
	 }
	public void ShowDebugMessage(long bShow) {		
		scsbcgryptojni.ShowDebugMessage(bShow);
		err = scsbcgryptojni.GetErrorCode();
	}
	
	public String GetServerAuth() {		
		// No arguments; the returned string comes straight from the native object, and
		// VerifyServerResponse below takes a response string back without any local parsing.
		String rtn=scsbcgryptojni.GetServerAuth();
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	
	public int VerifyServerResponse(String response) {
		
		int rtn=scsbcgryptojni.VerifyServerResponse(response);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	
	public long CheckPermission() {		
		// Result is returned as a long unchanged; no permission logic runs in Java.
		long rtn=scsbcgryptojni.CheckPermission();
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	
	public String[] ListReaders() {		
		// Reader names come back joined by ":" and are split on the same separator; as with
		// CAPIGetCerts, trailing empty entries are dropped, so "R1:R2:" gives two names.
		String str=scsbcgryptojni.ListReaders(":");
		String[] ss =str.split(":");
		err = scsbcgryptojni.GetErrorCode();
		return ss;	
	}

	public int CAPIVerify(String strSignature, // Base64格式簽章值
			String bData, // 原始文字
			String strSubject, // 公鑰憑證Subject
			int Flags, // 傳入空字串為ATTACH，否則為原文與簽章值分離的DETACH簽章。
			int iKeyUsage, // iKeyUsage指出此憑證用來簽章或加解密 ,SIGN:1 ENCRY:2
			int nTime // iReplugTime 指出驗證重新插入秒數,0為默認模式 ,判別的時間過長有可能回傳錯誤碼。
						// BYPASS_REPLUG:-1
	) {		
		// bData is encoded with the fixed "UNICODE" name here, so text signed by CAPISign with a
		// different bEncoding may be checked against different bytes.
		int rtn = this.scsbcgryptojni.CAPIVerify(strSignature, this
				.String2Bytes(bData, "UNICODE"), strSubject, Flags, iKeyUsage,
				nTime);
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public String CAPIEncrypt(String strSubject,// 公鑰憑證subject，由common name代替搜尋
			int istore,// CERT_SYSTEM_STORE_CURRENT_USER 3位元代表目前使用者憑證或CERT_SYSTEM_STORE_LOCAL_MACHINE 2位元代表電腦憑證		    		   
			int iSelCertFlags,//憑證需要簽章或加解密，簽章為1，加解密為2，設為0則預設為2
			String bData, // 明文編碼格式unicode
			int Flags, // 0表Base64Encode,1表UTF??Base64Encode
			int iKeyUsage) {// iKeyUsage指出此憑證用來簽章或加解密 ,SIGN:1ENCRY:2
		// Plaintext bytes use the fixed "UNICODE" name; istore and iSelCertFlags are forwarded as
		// given to choose the certificate.
		String rtn = scsbcgryptojni.CAPIEncrypt(strSubject,istore,iSelCertFlags,this.String2Bytes(bData, "UNICODE"), Flags,
				iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  CAPIDecrypt(String strCipher,// cipher Base64格式的密文
			               int Flags,//0=Base64證書編碼集是unicode,1=Base64證書編碼集是UTF8,設為3，則代表外帶PIN碼   use NT_CERT_X509_REQUEST to trigger specail flow
		                   int iKeyUsage){//iKeyUsage指出此憑證用來簽章或加解密 ,SIGN:1ENCRY:2	
		// The cipher text stays a Java string; no String2Bytes conversion is applied, unlike
		// P11Decrypt further down.
		String  rtn=  scsbcgryptojni.CAPIDecrypt(strCipher, Flags,iKeyUsage);
	     err=scsbcgryptojni.GetErrorCode();
	     return rtn;
	}
	public int CAPIExportPKCS12 (String strSubject,// 使用者憑證主旨
			int Flags,// CERT_SYSTEM_STORE_CURRENT_USER 3位元代表目前使用者憑證或CERT_SYSTEM_STORE_LOCAL_MACHINE 2位元代表電腦憑證
			int iKeyUsage,// 設為0則預設為1，代表簽章用憑證，iKeySpec=2代表從加解密憑證中把私鑰轉出
			String strPassword,//匯出檔案時PFX檔保護密碼。
			String strFilePath,// 匯出檔案路徑
			String strFileName){// 匯出檔案名稱		
		// Only strFilePath is converted to bytes, with "UNICODE"; strFileName and strPassword
		// cross as strings.
		int rtn=scsbcgryptojni.CAPIExportPKCS12( strSubject, Flags, iKeyUsage, strPassword,this.String2Bytes(strFilePath, "UNICODE"), strFileName);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String CAPISymmetricEncrypt(int iAlgor,// 0-CRYPT_ALG_AES1-CRYPT_ALG_AES_256
			String strPasswd,// 密碼原始編碼方式為UNICODE
			String bData){// 指定加密資料	
		// Only bData is converted, with the fixed "UNICODE" name; the password crosses as a
		// string.
		String rtn=scsbcgryptojni.CAPISymmetricEncrypt( iAlgor, strPasswd,this. String2Bytes(bData, "UNICODE"));
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	
	public String CAPISymmetricDecrypt(int iAlgor,// 0-CRYPT_ALG_AES1-CRYPT_ALG_AES_256
			String strPasswd,// 密碼原始編碼方式為UNICODE
			String cipher){
		// Block 或Base64encoding，如果為Base64
		// encoding，則寫入檔案前會轉為Block encoding		
		String rtn=scsbcgryptojni.CAPISymmetricDecrypt( iAlgor,strPasswd, cipher);
		// The cipher is passed as a string, so the symmetric pair is not symmetric in types:
		// encrypt sends bytes, decrypt sends text.
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String CAPICertGetSerialNumber (String strCert,//公鑰憑證Base64txt格式
			int iFlags){// 憑證編碼 0：Block  1：Base64		
		// Each certificate getter from here through CAPICertGetNotAfter passes the certificate
		// text and encoding flag straight through and returns the native string unchanged.
		String rtn=scsbcgryptojni.CAPICertGetSerialNumber( strCert, iFlags);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	 }
	 
	
	public String CAPICertGetDigest(String strCert,//公鑰憑證Base64txt格式
			int iFlags){// 憑證編碼 0：Block  1：Base64		
		String rtn=scsbcgryptojni.CAPICertGetDigest( strCert, iFlags);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	 }
	 
	
	public int CAPIImportPKCS12(String strPwd, // 匯入PFX時added : -->使用這個PIN碼重設SC_CSP碼
			String strFilePath, // 匯入憑證檔案路徑
			String strFileName, // 匯入憑證檔案名稱
			int iFlags// 僅NB憑證使用，需搭配nb-p12&p1505將此參數設為1
	){
		// Path and file name cross separately as strings, unlike CAPIExportPKCS12, which converts
		// its path to bytes.
		int rtn=scsbcgryptojni.CAPIImportPKCS12( strPwd, strFilePath, strFileName, iFlags );
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  CAPICertGetSubject (String strCert,// 公鑰憑證Base64txt格式
			int iFlags){		// 憑證編碼 0：Block  1：Base64	
		String	rtn=scsbcgryptojni.CAPICertGetSubject(strCert, iFlags);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}	
	
	public String  CAPICertGetIssuer (String strCert,//公鑰憑證Base64txt格式
			int iFlags){// 憑證編碼 0：Block  1：Base64:		
	    String rtn=scsbcgryptojni.CAPICertGetIssuer(strCert, iFlags);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}	 
	
	public String CAPICertGetNotBefore (String strCert,//公鑰憑證Base64txt格式
			int iFlags){//0：Block  1：Base64:		
	  String rtn=	scsbcgryptojni.CAPICertGetNotBefore(strCert, iFlags);
		err =scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  CAPICertGetNotAfter (String strCert,//公鑰憑證Base64txt格式
			int iFlags){//憑證編碼 0：Block  1：Base64
		  String rtn= scsbcgryptojni.CAPICertGetNotAfter( strCert, iFlags);
		  err =scsbcgryptojni.GetErrorCode();
		  return rtn;
		
	}
	public long CAPIPFXImportSC (String PFXfile,// 待讀取p12檔存放位置
			String strPasswd,// 待讀取p12檔的密碼
			String strCSP,// 將憑證寫入那一個CSPvendorname
			int iFlags){// 保留未來使用
		// PFXfile is a plain string here, whereas CAPIChangeP12Pwd and CAPIPFXSign convert their
		// PFX paths to bytes.
		long rtn=scsbcgryptojni.CAPIPFXImportSC(PFXfile, strPasswd, strCSP, iFlags);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String CAPIUsrCertGetProvName (String Subject,//公鑰憑證inCommonName
			int flags,//CERT_SYSTEM_STORE_CURRENT_USER-3代表目前使用者憑證或 CERT_SYSTEM_STORE_LOCAL_MACHINE-2代表電腦憑證
			int iKeyUsage){//憑證用來簽章或加解密 ,SIGN:1   ENCRY:2		
		// Returns the provider name string from native code as is; null or empty results are not
		// handled here.
		String rtn=scsbcgryptojni.CAPIUsrCertGetProvName(Subject, flags, iKeyUsage);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * Differs from acceptPKCS7: the caller's iFlags go through unchanged instead of the OR of the
	 * two public flag fields.
	 */
	public long CAPIAcceptPKCS7(String strCertificate,
			//Base64 Encoding 之 PKCS7 包裹公鑰憑證
			long iFlags){		
			// AcceptFlags 0x00000001 僅加至CURRENT_USER   
		    // 0x00000002 僅加至LOCAL_MACHINE 同時加入KeyName 相同
	
		long rtn=scsbcgryptojni.CAPIAcceptPKCS7(strCertificate, iFlags);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * The PFX path crosses as "UNICODE" bytes while both passwords stay strings.
	 */
	public long CAPIChangeP12Pwd(String strPFXFilepath,
			//PFX 檔案路徑及檔名
			String strOldPwd, //舊密碼
		 	String strNewPwd,//新密碼
		 	long iFlags){		
		// estFlags：加解密用憑證或簽章用憑證，signature=0, key exchange=1
        long rtn=scsbcgryptojni.CAPIChangeP12Pwd(this.String2Bytes(strPFXFilepath, "UNICODE"), strOldPwd, strNewPwd, iFlags);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	

	public String CAPIPFXSign(String sPFXfilepath,
			                    //PFX 檔案路徑及檔名
			                   String strPassWd,//PFX 檔密碼
			                   String bData,
		                     //Base64 Encoding 之輸入資料      
	                     		long iFlags,//保留
	                     		long iKeyUsage){//需要測試，不限制，可任意指定
		 // Both the PFX path and the data are converted with the fixed "UNICODE" name; the
		 // password and both long flags pass unchanged.
		 String rtn=scsbcgryptojni.CAPIPFXSign(this.String2Bytes(sPFXfilepath, "UNICODE"), strPassWd, this.String2Bytes(bData, "UNICODE"), iFlags, iKeyUsage);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public long CAPIUnRegisterCertificate(String strProvider,//CSP名稱，如SCSB_RSA_SC)(Special for MultiBanks)
			long iFlags){//保留未來使用
	   // Counterpart of CAPIRegisterCertificate with the same two arguments; the native long
	   // result is returned as is.
	   long	rtn= scsbcgryptojni.CAPIUnRegisterCertificate(strProvider, iFlags);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public String  CAPIPKCS7GetUserCertificate(String p7cert){
		// Extracts from the PKCS7 text natively; nothing is parsed or checked in Java.
		String rtn=scsbcgryptojni.CAPIPKCS7GetUserCertificate(p7cert);
	     err=scsbcgryptojni.GetErrorCode();
	return rtn;
	}
	
	public long XMLCAPIIFXVerify(String strXMLSignature,
		                            //XML格式簽章
	                                String strSubject,// 公鑰憑證主旨
		                            int iFlags,//保留未來使用
		                            int iKeyUsage,//憑證用來簽章或加解密 ,SIGN:1 ENCRY:2
		                            int iTime){//保留未來使用
		// Returns a long status, whereas CAPIVerify returns an int; callers comparing results must
		// not assume one type.
		long rtn=scsbcgryptojni.XMLCAPIIFXVerify (strXMLSignature, strSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
	   return rtn;
	}

	public String XMLCAPISignTemplate(String bstrXML,
			                            //原始XML
			                            String bstrSignId,//簽章結點id
			                            String bstrCertSubject,//使用者憑證
			                            String bstrIssuerSubject,//發證者憑證
			                            int iFlags,//保留
			                            long iKeyUsage ){//憑證用來簽章或加解密 ,SIGN:1 ENCRY:2
		 // iKeyUsage is a long here while CAPISign takes an int; it is forwarded without
		 // narrowing.
		 String rtn=scsbcgryptojni.XMLCAPISignTemplate(bstrXML, bstrSignId, bstrCertSubject, bstrIssuerSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();

		return rtn;
	
	}
	public String CAPISignEx(String bData,// 被簽署訊息
			String bEncoding,// 輸入bData資料之編碼方式,例如"UTF8","UTF16","BIG5"。如果傳入空字串，預設為以容器編碼方式處理。
			String bSubject,// 輸入本次簽章需要使用之憑證subject
		     // 程式會用"分號;"做切割來比對使用者與發證者字串。如果需要支援GoogleChrome與MozillaFirefox，則只能用這種形式來設定使用者與發證者subject。
			String bIssuer,// 憑證之發證者subject。
			String bProvider,// 傳入程序此憑證位在那一個CSP上，例如"SCSBT_SC_CSP"。如果傳入空字串則搜尋所有程式已知的CSP。
			String bPIN,// 傳入硬體載具PIN碼。如果傳入空字串，則利用視窗接受PIN碼輸入。如果傳入"*"等於告知程式不需要PIN碼，
			     // 程式會用管理模式取用CSP，無法簽章。
			int iFlags,// 指出為DETACH簽章或ATTACH簽章DETACH:01ATTACH:1
			int ikeyUsage,// 指出此憑證用來簽章或加解密SIGN1ENCRY2
			String bReaderName,// 指定讀卡機
			String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
			int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
	) {
		// bAdvReaderList is not forwarded: ReaderList takes its place, and the data bytes follow
		// the caller's bEncoding as in CAPISign.
		String rtn = this.scsbcgryptojni.CAPISignEx(this.String2Bytes(bData,
				bEncoding), bSubject, bIssuer, bProvider, bPIN, iFlags,
				ikeyUsage, bReaderName, this.ReaderList, iReplugTime);
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public String  XMLCAPIIFXSignEx(String strXML,
			                         String strId,
			                         String strSignedIds,//保留至IFXSIGN多重簽署使用章節查看
			                         String strSubject,
			                         String strCSPProvider,
			                         String strPin,
			                         int iFlags,//0
			                         int iKeyUsage,//1:SIGN 2:ENCRY  
			                         String bReaderName,// 指定讀卡機
									 String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
									 int iReplugTime){//iKeyUsage用法同CAPISignEx()
		 // Same reader-list substitution as CAPISignEx; strSignedIds and the reader name go
		 // through unchanged.
		 String rtn= scsbcgryptojni.XMLCAPIIFXSignEx(strXML, strId, strSignedIds, strSubject, strCSPProvider, strPin, iFlags, iKeyUsage, bReaderName,this.ReaderList, iReplugTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String XMLCAPISignTemplateEx (String bstrXML,// 原始XML結構
			String bstrSignId,// 簽章結點名字
			String bstrCertSubject,// 簽章公鑰憑證subject
			String bstrIssuerSubject,// 發證者公鑰憑證subject
			int iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY引用重新插入驗證使用，目前無用
			String bReaderName,// 指定讀卡機
			String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
			int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
			){
		// bAdvReaderList is again replaced by ReaderList; the remaining arguments pass in order.
		String rtn= scsbcgryptojni.XMLCAPISignTemplateEx(bstrXML, bstrSignId, bstrCertSubject, bstrIssuerSubject, iFlags, iKeyUsage, bReaderName,this.ReaderList, iReplugTime);
	     err = scsbcgryptojni.GetErrorCode();
	     return rtn;
	}
		
	/**
	 * The sign wrappers from here through signDrwr forward the XML and certificate subject
	 * unchanged and take no reader arguments; the Ex forms further down add a reader name and
	 * replug time.
	 */
	public String signTrnsf (String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
	      long iKeyUsage ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY引用重新插入驗證使用，目前無用

		String rtn= scsbcgryptojni.signTrnsf(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signDep (String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
	      long iKeyUsage ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY引用重新插入驗證使用，目前無用
		String	rtn= scsbcgryptojni.signDep(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signTrnBck(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY				    
		String rtn= scsbcgryptojni.signTrnBck(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  signCncl(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
	       long iKeyUsage  ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY		
		String rtn= scsbcgryptojni.signCncl(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  signDiscnt(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
	       long iKeyUsage  ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY				    
		String rtn= scsbcgryptojni.signDiscnt(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signCnclDiscnt(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags, // 未來使用，目前設定為0
			long iKeyUsage ){// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY			
		String rtn= scsbcgryptojni.signCnclDiscnt(bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * iDrwrType goes first, ahead of the XML, following the native argument order.
	 */
	public  String signDrwr(long iDrwrType,// 發票簽章(1)或Allonge簽章(2)
			String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage ){//  iKeyUsage指出此憑證用來簽章或加解密 ,SIGN:1  ENCRY:2	
		String rtn= scsbcgryptojni.signDrwr(iDrwrType, bstrXML, bstrCertSubject, iFlags, iKeyUsage);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * The only verify wrapper with a part argument; like the others it returns the native long
	 * unchanged and refreshes err.
	 */
	public long verifyDrwrByPart(long iDrwrType,// 發票簽章(1)或Allonge簽章(2)
			long iDrwrPart,// 驗證的票連串編號
			String bstrXMLSignature,// 簽章後XML交易
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
							// ENCRY:2
			long iTime// 保留未來使用
	){
		long rtn= scsbcgryptojni.verifyDrwrByPart(iDrwrType, iDrwrPart, bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public long verifyPayingBk(String bstrXMLSignature,// 簽章後XML交易
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
							// ENCRY:2
			long iTime// 保留未來使用
			){
		// The verify wrappers from here through verifyAllDrwr share the same five arguments and
		// differ only in the native routine called.
		long rtn= scsbcgryptojni.verifyPayingBk(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public long verifyAcptBk(String bstrXMLSignature,// 簽章後XML交易
			      String bstrCertSubject,// 簽章公鑰憑證主旨
			      long iFlags,// 未來使用，目前設定為0
			      long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
							// ENCRY:2
			      long iTime// 保留未來使用
			){
		long rtn= scsbcgryptojni.verifyAcptBk(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	
	public long verifyGrntBk(String bstrXMLSignature,// 簽章後XML交易
		      String bstrCertSubject,// 簽章公鑰憑證主旨
		      long iFlags,// 未來使用，目前設定為0
		      long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
						// ENCRY:2
		      long iTime// 保留未來使用
		      	){
		long rtn= scsbcgryptojni.verifyGrntBk(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public long verifyVisaBk(String bstrXMLSignature,// 簽章後XML交易
		      String bstrCertSubject,// 簽章公鑰憑證主旨
		      long iFlags,// 未來使用，目前設定為0
		      long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
						// ENCRY:2
		      long iTime// 保留未來使用
		      ){
		long rtn= scsbcgryptojni.verifyVisaBk(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * Takes only the type and the signed XML, no subject or flags.
	 */
	public long countDrwr(long iDrwrType,// 發票簽章(1)或Allonge簽章(2)
		      String bstrXMLSignature // 簽章後XML交易
		      ){
		long rtn= scsbcgryptojni.countDrwr(iDrwrType, bstrXMLSignature);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * No arguments, so any certificate returned comes from state held in the native object.
	 */
	public String getSignCert(){		
		String rtn= scsbcgryptojni.getSignCert();
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String getSignTimestamp(){		
		// Same as getSignCert: the value comes from native state, not from anything passed in.
		String rtn= scsbcgryptojni.getSignTimestamp();
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public long verifyWdlBk(String bstrXMLSignature,// 簽章後XML交易
 		      String bstrCertSubject,// 簽章公鑰憑證主旨
 		      long iFlags,// 未來使用，目前設定為0
 		      long iKeyUsage,// 憑證用來簽章或加解密 ,SIGN:1
 						// ENCRY:2
 		      long iTime// 保留未來使用
 		      ){
		long rtn= scsbcgryptojni.verifyWdlBk(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
		}
		public long verifyAllDrwr(String  bstrXMLSignature,	//簽章後XML交易
				String bstrCertSubject,// 簽章公鑰憑證主旨
				long iFlags,//未來使用，目前設定為0
				long iKeyUsage,//憑證用來簽章或加解密 ,SIGN:1  ENCRY:2
				long iTime//保留未來使用
		){	
		long rtn= scsbcgryptojni.verifyAllDrwr(bstrXMLSignature, bstrCertSubject, iFlags, iKeyUsage, iTime);
	  err = scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	
	/**
	 * The Ex sign wrappers pass the caller's reader name, replace bAdvReaderList with ReaderList
	 * and forward iReplugTime unchanged.
	 */
	public String signTrnsfEx (String bstrXML,// 原始帶籤XML交易文件
            String bstrCertSubject,// 簽章公鑰憑證主旨
            long iFlags,// 未來使用，目前設定為0
      long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY
      String bReaderName,// 指定讀卡機
		String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
		int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		  ){
		String rtn= scsbcgryptojni.signTrnsfEx( bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signDepEx (String bstrXML,// 原始帶籤XML交易文件
          	String bstrCertSubject,// 簽章公鑰憑證主旨
          	long iFlags,// 未來使用，目前設定為0
            long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY
            String bReaderName,// 指定讀卡機
  		    String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
  		    int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		  ){
		String rtn= scsbcgryptojni.signDepEx(bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}

	public String signTrnBckEx(String bstrXML,// 原始帶籤XML交易文件
           String bstrCertSubject,// 簽章公鑰憑證主旨
           long iFlags,// 未來使用，目前設定為0
           long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY	
           String bReaderName,// 指定讀卡機
   		   String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
   		   int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
        ){
		String rtn= scsbcgryptojni.signTrnBckEx(bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signCnclEx(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY
			String bReaderName,// 指定讀卡機
			String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
			int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		){
		String rtn= scsbcgryptojni.signCnclEx( bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String signDiscntEx(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密SIGN1ENCRY					    
			String bReaderName,// 指定讀卡機
   		    String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
   		    int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		){
		String rtn= scsbcgryptojni.signDiscntEx(bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String  signCnclDiscntEx(String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// iKeyUsage指出此憑證用來簽章或加解密 ,SIGN:1
			String bReaderName,// 指定讀卡機
 		    String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
 		    int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		){
		String rtn= scsbcgryptojni.signCnclDiscntEx( bstrXML, bstrCertSubject, iFlags, iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public  String signDrwrEx(long iDrwrType,// 發票簽章(1)或Allonge簽章(2)
			String bstrXML,// 原始帶籤XML交易文件
			String bstrCertSubject,// 簽章公鑰憑證主旨
			long iFlags,// 未來使用，目前設定為0
			long iKeyUsage,// ? iKeyUsage指出此憑證用來簽章或加解密SIGN“1”ENCRY“2”
			String bReaderName,// 指定讀卡機
  		    String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
  		    int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
		){        		  
		// iDrwrType leads, then the same arguments as the other Ex sign wrappers.
		String rtn= scsbcgryptojni.signDrwrEx (iDrwrType, bstrXML, bstrCertSubject, iFlags,  iKeyUsage,bReaderName,ReaderList,iReplugTime );
		err = scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * Only the last path component of strLoadLibName is forwarded: new
	 * File("dir/lib.dll").getName() gives "lib.dll", so any directory the caller supplies is
	 * dropped.
	 */
	public int P11Init(//P11InitEx
			   String strLoadLibName){		// pkcs11.dll name, in the Windows folder
			   int rtn= scsbcgryptojni.P11Init(new File(strLoadLibName).getName());
			   this.err = this.scsbcgryptojni.GetErrorCode();
			   return rtn;
	}
	/**
	 * P11Init, P11SessionOpen, P11Login, P11Logout, P11SessionClose and P11Final keep no state in
	 * this class, and this class enforces no order among them.
	 */
	public  int P11SessionOpen(){		
		int rtn=scsbcgryptojni.P11SessionOpen();
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11Login(String UserPIN){	    
		int  rtn=scsbcgryptojni.P11Login(UserPIN);
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11Logout(){
		int rtn=scsbcgryptojni.P11Logout();	
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11SessionClose(){
		int rtn=scsbcgryptojni.P11SessionClose();
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
		
	}
	public int P11Final(){		
		int rtn= scsbcgryptojni.P11Final();
		this.err = this.scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11ChangePin(String strOldPIN, //舊密碼
				            String strNewPIN){//新密碼
		int rtn=scsbcgryptojni.P11ChangePin(strOldPIN, strNewPIN );
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11CryptGenerateKeyPair (String strPriKeyLabel,
             //產生私鑰匙對時私鑰的label
			                                String strPriKeyID, 
                                          //產生私鑰匙對時私鑰的ID，可傳入""
                                         String strPubKeyLabel,
                                        //產生私鑰匙對時公鑰的label
			                                String strPubKeyID, 
                                          //產生私鑰匙對時公鑰的ID，可傳入""
			                                int KeyLength){//產生私鑰匙對長度
		
		// Labels, IDs and key length pass unchanged; no length check is done in Java.
		int rtn =scsbcgryptojni.P11CryptGenerateKeyPair(strPriKeyLabel, strPriKeyID, strPubKeyLabel, strPubKeyID, KeyLength);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11CryptGetPublicKey(String strLabel){
		// The int returned is handed back unchanged; CryptGenerateCertRequest below takes key
		// handles as ints.
		int rtn=scsbcgryptojni.P11CryptGetPublicKey(strLabel);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int CryptGenerateCertRequest (int hPriKey,
			                               //私鑰匙handle
			                               int hPubKey, 
			                              //公鑰handle
			                               String strSubject){//產生csr時之subject內容
	    // Key handles are plain ints passed through; nothing here checks where they came from.
	    int rtn=scsbcgryptojni.CryptGenerateCertRequest(hPriKey, hPubKey, strSubject);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11WriteX509Cert (String strCert,
			                    //公鑰憑證
			                    String strLabel,
			                    //用來標示公鑰憑證匙label
			                    String strKeyID){
		
		// Certificate, label and key ID pass as strings with no conversion.
		int rtn=scsbcgryptojni.P11WriteX509Cert(strCert, strLabel, strKeyID);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;	
	}
	/**
	 * The data is converted with the caller's bEncoding via String2Bytes, so an unsupported name
	 * quietly falls back to the platform default charset.
	 */
	public String P11Sign(String strLabel, 
                          //P11WriteX509Cert()所輸入之label
			              int hStore, 
                          //指定私鑰匙所在store
			              String bEncoding,
                        // bData之原始編碼方式
			              String strData,
                        // 被簽章訊息strData = option ?HEX_b64encode(strData) : strData
			              int iFlags){		
		// 保留未來使用0 
	    String rtn=scsbcgryptojni.P11Sign(strLabel, hStore, String2Bytes(strData, bEncoding), iFlags);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}	
	public int P11TokenFormat(String SoPIN, 
			                   //SO PIN
			                   String UserPIN){
		// Both PINs cross as plain strings.
		int rtn=scsbcgryptojni.P11TokenFormat( SoPIN, UserPIN);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int CryptOCSPVerifyCert(String strRequestorCert, 
			                        //css p7b cert	
			                        String strRequestorPrivateKey,
			                        //css key
			                        String strRequestorPassword,
			                        //css key password
			                        String strCert, 
			                        //client cert
			                        String strRootCerts, 
			                        //client p7b cert
			                        String strVACert, 
			                      //不須輸入
			                        String strOCSPUrl){
		// All seven strings pass unchanged, including the responder URL; the request itself is
		// made outside Java.
		int rtn=scsbcgryptojni.CryptOCSPVerifyCert( strRequestorCert, strRequestorPrivateKey, strRequestorPassword, strCert, strRootCerts, strVACert, strOCSPUrl);
		err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	
	

	public String  CryptSign (String strCert,
			                 String strKey,
			                 String strKeyPass,
			                  int iStore,
			                  String strData,
			                  int iFlags,
			                  int iKeyUsage){
   	// String.getBytes() with no charset uses the platform default, unlike the "UNICODE" conversion
   	// in CAPIVerify or the caller-chosen one in CAPISign; a null strData throws
   	// NullPointerException before the native call.
   	String	rtn= scsbcgryptojni.CryptSign(strCert,strKey,strKeyPass,iStore,strData.getBytes(),iFlags,iKeyUsage);
	err=scsbcgryptojni.GetErrorCode();
	return rtn;
	}
	public int  CryptVerify (int iStore,
			                 String strSignature,
			                 String strData,
				             String strSubject,
				              int iFlags,
				              int iKeyUsage,
				              int iTime){
		// Same platform-default conversion as CryptSign, so signer and verifier agree on bytes
		// only when both run with the same default charset.
		int rtn=scsbcgryptojni.CryptVerify(iStore,strSignature,strData.getBytes(),strSubject,iFlags,iKeyUsage,iTime);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String GetVerifyRtnSignerCert(){
		// No arguments; the certificate comes from native state after a verification.
		String rtn= scsbcgryptojni.GetVerifyRtnSignerCert();
		err=scsbcgryptojni.GetErrorCode();

		return rtn;
	}
	public String CryptCertEncrypt (String strCert,
			                        String strData,
				                    int iFlags,
			                          int iKeyUsage ){
		// "UNICODE" conversion, matching CAPICertEncrypt and CAPIEncrypt.
		String rtn= scsbcgryptojni.CryptCertEncrypt(strCert,String2Bytes(strData, "UNICODE"), iFlags,iKeyUsage );
		err=scsbcgryptojni.GetErrorCode();
       return rtn;
	}
	public String CryptCertDecrypt (String strCert,
			                         String strPriKey,
                                   //加解密用私鑰預設為空的,因此需要再設定
			                         String strKeyPass,
                                   //私鑰密碼預設為空的，因此需要再設定
                                       String strCipher,
				                       int iFlags,
			                         int iKeyUsage){
		// Every argument, including the cipher text, passes as a string or int with no conversion.
		String rtn= scsbcgryptojni.CryptCertDecrypt( strCert, strPriKey, strKeyPass, strCipher, iFlags, iKeyUsage);
		err=scsbcgryptojni.GetErrorCode();
        return rtn;
	}
	public int P11MTInit(String strLoadLibName) {
		// The library name is cut to its file name, as in P11Init.
		int rtn = scsbcgryptojni.P11MTInit(new File(strLoadLibName).getName());
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	/**
	 * Same name stripping as P11Init; Sync passes unchanged.
	 */
	public int P11InitEx(String strLoadLibName,int Sync){
		int rtn = scsbcgryptojni.P11InitEx(new File(strLoadLibName).getName(),Sync);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public String P11GenerateCertRequest (String strPriKeyLabel, 
			                              String strPriKeyID,
			                              String strPubKeyLabel,
			                              String strPubKeyID,
			                              int KeyLength,
			                              String strSubject) {
		// Returns the request string from native code; key generation and request creation happen
		// in one native call.
		String	rtn=scsbcgryptojni.P11GenerateCertRequest(strPriKeyLabel, strPriKeyID, strPubKeyLabel, strPubKeyID, KeyLength, strSubject);
		err=scsbcgryptojni.GetErrorCode();
	  return rtn;
	}
	/**
	 * The cipher text is converted with the fixed "UNICODE" name before the native call, unlike
	 * CAPIDecrypt, which passes its cipher as a string.
	 */
	public String P11Decrypt (String strLabel, 
                             // CryptCertEncrypt回傳值
			                              String strCipher,
                                 // 待解密P11Sign訊息
			                              int iFlags){
		                          // 保留未來使用0
		String rtn=scsbcgryptojni.P11Decrypt(strLabel,String2Bytes(strCipher, "UNICODE"), iFlags );
		err=scsbcgryptojni.GetErrorCode ();
	return rtn;
	}
	/**
	 * P11GetObjectListLabel, P11GetObjectListObjectType and P11ReleaseObjectList take an int list
	 * handle and count from the caller; this class keeps neither between calls.
	 */
	public int P11GetObjectList(int iFlags){
		 int rtn= scsbcgryptojni.P11GetObjectList(iFlags );
		 err=scsbcgryptojni.GetErrorCode();
		 return rtn;
	}
	public String P11GetObjectListLabel (int pObjectListArray,//存放物件清單用
			                             int count){
		String	rtn=scsbcgryptojni.P11GetObjectListLabel( pObjectListArray, count);
		err=scsbcgryptojni.GetErrorCode ();
	return rtn;
	}
	public int P11ReleaseObjectList (int pObjectListArray,int ulObjectCount		){
		
		int rtn=scsbcgryptojni.P11ReleaseObjectList( pObjectListArray, ulObjectCount);
		err=scsbcgryptojni.GetErrorCode();
		return rtn;
	}
	public int P11WriteP7Cert (String strCert,//PKCS7格式憑證
			                   String strLabel,//用來標示公鑰憑證匙label
			                   String strKeyID){
		// Same argument shape as P11WriteX509Cert; the certificate string passes unconverted.
		int rtn=scsbcgryptojni.P11WriteP7Cert( strCert, strLabel, strKeyID);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public String P11ReadCertificate (String strLabel,//P11WriteX509Cert()所輸入之label, 相當於CSP的key container name
			          int iFlags//保留未來使用0	
			){
		// Only the label and flags cross; the certificate string is returned as is.
		String rtn=scsbcgryptojni.P11ReadCertificate(strLabel,iFlags );
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int P11CryptDeleteObject (int pSession,//不傳給原生函式
			                                    String strLabel,//公鑰匙密轉證label
			                                    int iObjType,//CKO_PRIVATE_KEY1CKO_PUBLIC_KEY-1
			                                    int iPrivate,//私鑰匙存放0CKO_PUBLIC_KEY-1私鑰匙
			                                    int iFlags){//1會先刪除私鑰，然後進行刪除公鑰憑證
		// Four arguments are forwarded in their original order.
		int rtn=scsbcgryptojni.P11CryptDeleteObject(strLabel, iObjType, iPrivate, iFlags);
		err=scsbcgryptojni.GetErrorCode ();
	return rtn;
	}
	public int P11GetObjectListObjectType(int pObjectListArray,int count){
		int rtn=scsbcgryptojni.P11GetObjectListObjectType(pObjectListArray,count);
		err=scsbcgryptojni.GetErrorCode ();
	return rtn;
	}
	public int P11SetCurrentSlot(int SlotNumber){
		// The slot number is forwarded without range checking.
		int rtn=scsbcgryptojni.P11SetCurrentSlot(SlotNumber);
		err=scsbcgryptojni.GetErrorCode ();
			return rtn;
		}
	public  long CryptLoadStore( String strCerts,//pfx  
                                String strCRLs){
		// Returns a long unchanged, while most neighbouring wrappers return int.
		long rtn=scsbcgryptojni.CryptLoadStore(strCerts, strCRLs);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
		
	public int P11CryptCreateOCSPRequest (String strRequestorCert,
                                         String strSubject,
                                          //憑證主旨(common name) P11CryptGenerateCertRequest建證時的主旨common name
			                              String strRootCertChain, 
                                          //CA正式上線用
			                              String strOCSPUrl,    //不用輸入
		//CA正式上線用
		//CA測試測路憑證網址
			                              int iFlags) {//保留未來使用0 
		
		
		// All four strings and the flags pass as given; the int result is used as iOCSPReq by the
		// following OCSP methods.
		int rtn=scsbcgryptojni.P11CryptCreateOCSPRequest (strRequestorCert,strSubject,strRootCertChain,strOCSPUrl,iFlags);
		err=scsbcgryptojni.GetErrorCode ();
	return rtn;
	}
	
	
	public int P11CryptOCSPVerifyCertByOCSPReq ( int iOCSPReq,  //P11CryptCreateOCSPRequest()中所回傳int值
			                                      String strPriKeyLabel,
			                                      String strVACert,//請先放""
			                                      String strOCSPUrl, 
			                                      int iFlags){
		// iOCSPReq is an int handle passed back unchanged; nothing here checks it.
		int rtn=scsbcgryptojni.P11CryptOCSPVerifyCertByOCSPReq (iOCSPReq,strPriKeyLabel,strVACert,strOCSPUrl,iFlags);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	
	/**
	 * The request-level and single-request extension adders take the same four arguments and
	 * differ only in the native routine called.
	 */
	public int CryptOCSPReqAddReqExtensionByOID (int iOCSPReq,
			                                      String strOID,
			                                      String strValue,
			                                     int iCritical){	
		int rtn= scsbcgryptojni.CryptOCSPReqAddReqExtensionByOID(iOCSPReq, strOID, strValue, iCritical);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	
	public int CryptOCSPReqAddSingleReqExtensionByOID (int iOCSPReq,
			                                            String strOID, 
                                                      //OID輸入字串
			                                            String strValue, 
                                              //OID對應之value
			                                            int iCritical){	
		
		int rtn= scsbcgryptojni.CryptOCSPReqAddSingleReqExtensionByOID(iOCSPReq,strOID,strValue,iCritical);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int CryptOCSPRspGetRspExtensionByOID (int iOCSPRsp,//OCSP回應訊息
			                                     String strOID  ,
                                                //擴充欄位之OID，使用本方法前需先呼叫P11CryptOCSPVerifyCertByOCSPReq()命令
			                                     int iFlags)	{
		// The response handle is forwarded as an int; the extension value and critical flag are
		// read later through getExtValue and getCritical.
		int rtn= scsbcgryptojni.CryptOCSPRspGetRspExtensionByOID(iOCSPRsp,strOID,iFlags);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	 
	}
	/**
	 * No arguments, so the value comes from native state left by an earlier extension lookup.
	 */
	public String getExtValue (){		
		String rtn=scsbcgryptojni.getExtValue();
		err=scsbcgryptojni.GetErrorCode ();		
		return rtn;
	}
	
	public int  getCritical () {
		// Like getExtValue, reads native state from the last extension lookup.
		int rtn=scsbcgryptojni.getCritical();
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;		
	}

	public int CryptOCSPRspGetSingleRspExtensionByOID (int iOCSPRsp,//OCSP回應訊息
			                                           String strOID ,
			                                           //擴充欄位之OID輸入字串
			                                          int iFlags){//保留未來使用0	
		         
		         int rtn=scsbcgryptojni.CryptOCSPRspGetSingleRspExtensionByOID( iOCSPRsp, strOID, iFlags);
		         err=scsbcgryptojni.GetErrorCode ();
		         return rtn;
	}
	public  long utilDetectICCard(String p11libname,
		      int iSlot,
		      int iFlags){	 
		// The library name is cut to its last path component as in P11Init; iSlot and iFlags pass
		// unchanged.
		long rtn=scsbcgryptojni.utilDetectICCard(new File(p11libname).getName(),iSlot,iFlags);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public long CryptVerifyCertChain ( int hCert,
		                                  int hStore,				                                // 簽發者憑證存放Store				                                				                                
		                                  int iFlags,
		                                 //設定CRL檢驗區間 0為不檢查，1為UTC使用
		                          // Year 0-10000  Month 0-127  DayOfWeek 0-6  Day 1-127
		                          // Hour 0-255  Minute 0-255  Second 0-255  Milliseconds 0-32767
		                        // nihility Minute:0x0000000A  Second:0x0000030A Hour:0x0000170A  Day:0x00010A0A  Month:0x0008010A  DayOfWeek:0x01080A0B
		                            int iTime){	
		 // hCert and hStore are int handles forwarded as given; the time encoding described above
		 // is interpreted natively.
		 long rtn=scsbcgryptojni.CryptVerifyCertChain( hCert, hStore, iFlags, iTime);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public long CryptNBDisk2PFX(String nbusercertpath,
				      String nbusersecpath,
				      String passwd,
				      String outpfxfilepath,
				      long iFlags){
			   // Four paths and a password pass as strings; no file is opened in Java.
			   long rtn=scsbcgryptojni.CryptNBDisk2PFX(nbusercertpath,nbusersecpath,passwd,outpfxfilepath,iFlags);
			   err=scsbcgryptojni.GetErrorCode ();
			   return rtn;
	}
	public String[] P11HPCGetBasicData(int iFlags ){
		// The array from native code is returned as is, with no splitting, unlike CAPIGetCerts and
		// ListReaders.
		String[] rtn=scsbcgryptojni.P11HPCGetBasicData(iFlags);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	
	public int CryptAddCertToStore( int hStore,
                                   //P11CopyCertIntoStore()之dwFlags傳入範例2
                                      int hCert ){
		// Both handles pass as ints with no check.
		int rtn=scsbcgryptojni.CryptAddCertToStore(hStore,hCert);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int CryptAddCRLToStore(String crl ,
			                           long hStore){
		 // hStore is a long here but an int in CryptAddCertToStore; each is forwarded without
		 // conversion.
		 int rtn=scsbcgryptojni.CryptAddCRLToStore( crl, hStore);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int P11SessionOpenEx(int rwflag){  //指開啟凖模式或寫入模式CKF_RW_SESSION: 4(0)
		 // rwflag is forwarded as given.
		 int rtn=scsbcgryptojni.P11SessionOpenEx(rwflag);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int P11SOLogin(String sopin){  //SC_CSP的SO PIN
		int rtn=scsbcgryptojni.P11SOLogin(sopin);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
	public int P11ChangeObjectLabel(String strOldLabel ,
			                    String strNewLabel,
			                    int objectType){
		// The object type passes as an int alongside both labels.
		int rtn=scsbcgryptojni.P11ChangeObjectLabel(strOldLabel ,
                 strNewLabel, objectType);
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
	}
		public  long P11PFXImportSC (String sBases64PFXFile, //CSSPCSR所製造之BASES64 PFX
				              String strPFXPasswd,//對應sBases64PFXFile PFX密碼
				              String strLabel,  //P11WriteX509Cert()所輸入之label, 相當SC_CSP 之key 　container name
				               int iFlags){

			// Returns a long, unlike most P11 wrappers, which return int; the value is not
			// narrowed.
			long rtn=scsbcgryptojni.P11PFXImportSC(sBases64PFXFile, strPFXPasswd, strLabel,iFlags);
			err=scsbcgryptojni.GetErrorCode ();
			return rtn;
		}
	
	public int P11WriteData (String strData, 
			                  String strLabel,
			                  int iPrivate,//存最待存放資料私鑰匙區，傳入0
			                  int iFlags  ){//保留未來使用0
				// Data is stored as "UNICODE" bytes, while P11ReadData returns a String with no
				// conversion in this class.
				int rtn=scsbcgryptojni.P11WriteData (String2Bytes(strData, "UNICODE"),strLabel,iPrivate,iFlags);
				err=scsbcgryptojni.GetErrorCode ();
				return rtn;
	}
				                 
	public String  P11ReadData (String strLabel,
                              //P11WriteData()想要讀取data所輸入之label
			                    int iPrivate,
			                    //存最待讀取資料私鑰匙區，傳入0
			                    int iFlags  ){//保留未來使用0 
			   // Label, area selector and flags pass unchanged.
			   String rtn=scsbcgryptojni.P11ReadData( strLabel, iPrivate,iFlags );
		     	err=scsbcgryptojni.GetErrorCode ();
		     	return rtn;
	}
	public String CryptCertGetSubject( int hCert,//憑證handle,
			                            int iFlags  ){//0
				// The certificate handle is an int forwarded without checks.
				String rtn= scsbcgryptojni.CryptCertGetSubject(hCert,iFlags);
				err=scsbcgryptojni.GetErrorCode ();
				return rtn;
			    }
	public  String CryptCertGetExtension ( String strCert, //交易驗證回傳憑證，golbal開放
					                       int iFlags){//0

			 // The certificate and flags pass as given; the extension string is returned as is.
			 String rtn=scsbcgryptojni.CryptCertGetExtension ( strCert, iFlags);
			  err=scsbcgryptojni.GetErrorCode ();
			return rtn;
			    }
	public String P11GenerateCertRequestEx (String strPriKeyLabel,
			                                String strPriKeyID, 
                                          //產生私鑰匙對時私鑰的ID,可傳入""
			                             String strPubKeyLabel,
                                       //產生私鑰匙對時公鑰的label
			                                 String strPubKeyID, 
                                            //產生私鑰匙對時公鑰的ID,可傳入""
			                                 int KeyLength,
                                     //產生私鑰匙對長度
			                                 String strSubject, 
                                       //產生csr時之subject內容
			                                int iFlags){//0保留未來使用0
		
		// Same as P11GenerateCertRequest with one extra iFlags argument forwarded last.
		String	rtn= scsbcgryptojni.P11GenerateCertRequestEx ( strPriKeyLabel, strPriKeyID, strPubKeyLabel, strPubKeyID, KeyLength, strSubject, iFlags);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;
		    }
	public  int P11DetectObject ( String strLabel,//要偵測的obj,construct by front-end 
         //P11WriteData()想要讀取data所輸入之label
				                 int iObjType,//data type :1 cert type :2
				              int iPrivate){ //0:system data or cert :1
		
		 // Detection result is an int returned unchanged.
		 int rtn= scsbcgryptojni.P11DetectObject ( strLabel, iObjType, iPrivate);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;
				     }
	public int P11AcceptCert (int hCert //holder已憑證handle
	                           ,int iFlags){//記錄更新日期作為判別,default :0
	                                      

		 // hCert and iFlags pass as ints.
		 int rtn= scsbcgryptojni.P11AcceptCert (hCert,iFlags);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;
					}

	public  int P11CryptDeleteCertificate(int	hCert, 
                                         //holder已憑證handle
							              int	iFlags){//default :0
		 // Same two arguments as P11AcceptCert.
		 int rtn= scsbcgryptojni.P11CryptDeleteCertificate (hCert,iFlags);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;
						}
	public int P11CryptGenerateKey (String strKeyLabel,
							             //設定key label
							              int	iPrivate,//0:system data or cert :1 User cert
							             int iAlgor,//for system data or cert
							             int iFlags	){//0:不設定，1:設定使用AES256
		
		// Label, area selector, algorithm and flags pass in order.
		int rtn= scsbcgryptojni.P11CryptGenerateKey (strKeyLabel,iPrivate,iAlgor,iFlags);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;		}
	
	public int  P11CryptGetPrivateKey(String strLabel){	
		// Returns an int from a label lookup, as P11CryptGetPublicKey does.
		int rtn= scsbcgryptojni.P11CryptGetPrivateKey( strLabel );
		err=scsbcgryptojni.GetErrorCode ();
		return rtn;
			    }
	public int DetectReplug(String bProvider,
		                       String bReader,
		                       String bAdvReaderList,
		                       int iFlags,
		                       int iReplugTime){
		 // The caller's bAdvReaderList is replaced by ReaderList here too; provider, reader, flags
		 // and replug time pass unchanged.
		 int rtn= scsbcgryptojni.DetectReplug( bProvider,  bReader, 
				                               this.ReaderList,  iFlags,  iReplugTime);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;		    }
	
	
	
	
       public String P11XMLSignTemplate (String sLabel,  //CSSPCSR所產生之私鑰，傳入解密key label
							         String bstrXML, //原始PlaintextXML
							         String bstrSignId, //SignId要指向XML結構SIGNATURE node之id。
							         long iFlags   ){	 //mode flage 0           
		     // Label, XML, id and mode flag pass unchanged; the signed XML comes back as a string.
		     String rtn= scsbcgryptojni.P11XMLSignTemplate(sLabel,bstrXML,bstrSignId,iFlags);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn;		    }
       public int MultiSignInit(String bSubject,//公鑰憑證common name,代替subject搜尋
					                String bIssuer,//signature provider common name
					                String bProvider,//CSP name
					                String bPIN,//P11XMLSingTemplate()會自行進行login,所以直接傳入空字串
					                int iFlags,//0:ATTATH簽章，非1:DETATH  
					               int iKeyUsage,//1:SIGN ;2 ENCRY
					              String bReaderName,//指定讀卡機
			                      String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
			                      int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
			){
    	// Starts a multi-step signature. This class keeps no session state between MultiSignInit,
    	// MultiSignUpdate and MultiSignFinal, and ReaderList again replaces bAdvReaderList.
    	int rtn= scsbcgryptojni.MultiSignInit(bSubject, bIssuer, bProvider, bPIN, iFlags, iKeyUsage, bReaderName, this.ReaderList, iReplugTime);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;				    
				}
				
       public int  MultiSignFinal(){		
    	   // Returns only a status; no signature text comes back at this step.
    	   int rtn= scsbcgryptojni.MultiSignFinal();
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;				}
        
       public String MultiSignUpdate(String data,
      		 String Encoding,
      		 int iFlags){
    	   // Each chunk is converted with its own Encoding argument, so mixing encodings across
    	   // updates feeds differing byte forms into one signature.
    	   String	rtn=scsbcgryptojni.MultiSignUpdate(String2Bytes(data, Encoding), iFlags );
   		 err=scsbcgryptojni.GetErrorCode ();
   		 return rtn;		    }
					
       public  String signTrnsfUpdate(String bstrXML){	    
    	   // The Update sign wrappers from here through signDrwrUpdate carry only the XML, plus
    	   // the type for signDrwrUpdate, and no subject or reader arguments.
    	   String rtn=scsbcgryptojni.signTrnsfUpdate(bstrXML);
   		 err=scsbcgryptojni.GetErrorCode ();
   		 return rtn;	 		    }
				
       public String signDepUpdate(String bstrXML){		
    	   String rtn=scsbcgryptojni.signDepUpdate(bstrXML);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;		    }
			
       public String  signTrnBckUpdate(String bstrXML){		
    	   String rtn=scsbcgryptojni.signTrnBckUpdate(bstrXML);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn;		    }
				
       public String signCnclUpdate(String bstrXML){		
    	   String rtn=scsbcgryptojni.signCnclUpdate(bstrXML);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;		    }
				
       public String signDiscntUpdate(String bstrXML){		
    	   String rtn=scsbcgryptojni.signDiscntUpdate(bstrXML);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn;		    }
				
       public String signCnclDiscntUpdate(String bstrXML){
    	   String rtn=scsbcgryptojni.signCnclDiscntUpdate(bstrXML);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn;		    }
				
       public String signDrwrUpdate(long iDrwrType,String bstrXML){
    	   String rtn=scsbcgryptojni.signDrwrUpdate(iDrwrType, bstrXML);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn;		    }
				        
       public String XMLCAPIIFXSignUpdate(String bXML,
	                                        String bId,
	                                        String bSignedIds	){
    	   // XML, id and signed ids pass as strings.
    	   String rtn=scsbcgryptojni.XMLCAPIIFXSignUpdate (bXML, bId, bSignedIds);
		 err=scsbcgryptojni.GetErrorCode ();
		 return rtn;		    
				}
				
       public String XMLCAPISignTemplateUpdate(String bXML,
	                                             String bId){
    	   // XML and id pass as strings.
    	   String rtn=scsbcgryptojni.XMLCAPISignTemplateUpdate(bXML, bId);
			 err=scsbcgryptojni.GetErrorCode ();
			 return rtn; 		    
				}
       public String GetTAC(){
    	   // No arguments; returns the native string as is.
    	   String rtn=scsbcgryptojni.GetTAC();
           err=scsbcgryptojni.GetErrorCode ();
 		   return rtn;
				}
       public String  P11XMLIFXSign (String bstrLabel, //等同P11XMLSignTemplate()，CSSPCSR所產生之私鑰
									  String strXML,// 原始PlaintextXML       
	                                  String strId,//不須輸入,可傳入空字串	       
	                                  String strSignedIds,//保留至本章節中IFXSIGN多重簽署使用查看  
	                                  int iFlags//0非IFXSIGN之XML簽章，
                                     //不位於公開與私密域內的節點,IFXSIGN之	                          
			){
    	   // Label, XML, id, signed ids and flags pass in order.
    	   String rtn=scsbcgryptojni.P11XMLIFXSign (bstrLabel, strXML, strId, strSignedIds, iFlags);
           err=scsbcgryptojni.GetErrorCode ();
 		   return rtn;
				}
				
       public String P11signDrwr (long iDrwrType,//	
				                               //1:票據(有用)
	                                           //2:Allonge(無用)
	                                           String bstrLabel,
	                                           String bstrXML,   //原始	XML
	                                           long iFlags  ){//0
    	   // Type, label, XML and flags pass unchanged.
    	   String rtn=scsbcgryptojni.P11signDrwr (iDrwrType, bstrLabel, bstrXML, iFlags );
           err=scsbcgryptojni.GetErrorCode ();
 		   return rtn;
		}	
       /**
        * TopMostDevice passes unchanged; the returned string is not split, unlike ListReaders.
        */
       public String ReaderListDlg(String TopMostDevice){
		//入門狀態可讀取之讀卡機。如不傳入,則無可讀取讀卡機
    	    String rtn=scsbcgryptojni.ReaderListDlg(TopMostDevice);
	        err=scsbcgryptojni.GetErrorCode ();
 		    return rtn;
       }
       public String P11SignEx (String strData,  //被簽署訊息
					              String bEncoding, //strData資料之編碼方式,例如"UTF8","UTF16","BIG5"。
					              String bLoadLibName, //pkcs11.dll name, in the Windows folder
					              String bPIN, //傳入硬體載具PIN碼。如果傳入空字串，則利用視窗PIN碼輸入
	                             //如果傳入"*"等於告知程式不需要PIN碼，
	                            //程式會用管理模式取用CSP，無法簽章。
	                           //目前規範一律使用視窗方式輸入PIN碼，請參考上方說明。	        
					            String bLabel,
					              int iFlags,//   指出為DETACH簽章或ATTACH簽章0為ATTACH，1為DETACH。
					              int hStore,//    指定私鑰所屬之container。
	                               //如果傳入0   = PRIVATE_STORE，
	                              //表使用預設Data Object Private Key  Storage做為存放container
	                               String bReader,//指定讀卡機
	                               String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
	                               int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
				    ){
       	// Combines two rules: the data goes through String2Bytes with bEncoding, and the library
       	// name is cut to its file name; ReaderList replaces bAdvReaderList.
       	String rtn=scsbcgryptojni.P11SignEx (String2Bytes(strData, bEncoding), new File(bLoadLibName).getName(), bPIN, bLabel, iFlags, hStore, bReader, this.ReaderList, iReplugTime);
		    err=scsbcgryptojni.GetErrorCode ();
        return rtn;
	}
       public String P11XMLSignTemplateEx (String bstrXML, //亦可使用CAPISignTemplate()簽章
            String bstrSignId, //SignId要指向XML結構SIGNATURE node之id
            String bLoadLibName,//pkcs11.dll name, in the Windows folder
            String bPIN,//傳入硬體載具PIN碼。如果傳入空字串，
           //則利用視窗接受PIN碼輸入。
          //如果傳入"*"等於告知程式不需要PIN碼，
         //程式會用管理模式取用CSP，無法簽章。
        // 目前規範一律使用視窗方式輸入PIN碼，請參考上方說明。                           
              String bKeyLabel,
              long iFlags,//     mode flag :0
              String bReader,//指定讀卡機
              String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
              int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制

                   ){
       	// The library name is stripped to its file name, and ReaderList stands in for
       	// bAdvReaderList.
       	String rtn=scsbcgryptojni.P11XMLSignTemplateEx (bstrXML, bstrSignId, new File(bLoadLibName).getName(), bPIN, bKeyLabel, iFlags, bReader,this.ReaderList , iReplugTime);
	     err=scsbcgryptojni.GetErrorCode ();
	    return rtn;
	}

                  
       public String  P11XMLIFXSignEx (String strXML, 
                                        //要被簽署結構XML opreTx
		                                String strId, //<SignatureId ="xmldsig:951209a4182112000000113">
		                                String strSignedIds,//保留
		                                String bLoadLibName, 
		                                String bPIN, 
		                                String bKeyLabel,
		                                int iFlags   ,//1.API自行建立符合IFXSign結構。(建議)
		                                String bReader,//指定讀卡機
                                        String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
                                        int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
                                          ){
    	   // Same name stripping and reader-list substitution as P11XMLSignTemplateEx.
    	   String rtn= scsbcgryptojni.P11XMLIFXSignEx( strXML,  strId,   strSignedIds,new File(bLoadLibName).getName(), bPIN, bKeyLabel, iFlags, bReader, this.ReaderList, iReplugTime);
	    err=scsbcgryptojni.GetErrorCode ();
	    return rtn;
			}	           
       public String P11signDrwrEx (long iDrwrType,  //	
                                            //1:票據(有用)
                                           //2:Allonge(無用)
                                           String bstrXML,//    原始XML 
                                           String bLoadLibName, //pkcs11.dll name, in the Windows folder
                                           String bPIN, //傳入硬體載具PIN碼。如果傳入空字串，則利用視窗PIN碼輸入
                                         //如果傳入"*"等於告知程式不需要PIN碼，
                                         //程式會用管理模式取用CSP，無法簽章。
                                         //目前規範一律使用視窗方式輸入PIN碼，請參考上方說明。	   		             		                                                                                      
		                                String bKeyLabel,
                                        long iFlags,//0
                                        String bReader,//指定讀卡機
                                        String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
                                          int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
                                          ){
    	   	// iDrwrType leads; name stripping and reader-list substitution follow the other P11 Ex
    	   	// wrappers.
    	   	String rtn=scsbcgryptojni.P11signDrwrEx (   iDrwrType,   bstrXML,   new File(bLoadLibName).getName(),   bPIN,  bKeyLabel,  iFlags,  bReader,this.ReaderList, iReplugTime);
	    err=scsbcgryptojni.GetErrorCode ();
	    return rtn;
			}
       public int P11SetSlotByReaderName ( String bReader //指定讀卡機
                ){
    	   // The reader name passes as a string; slot choice happens natively.
    	   int rtn=	scsbcgryptojni.P11SetSlotByReaderName(bReader);  
	       err=scsbcgryptojni.GetErrorCode ();
	       return rtn;
			}
               
       public String P11ReadCertificateEx (String strLabel,  //P11WriteX509Cert()所輸入之label, 相當於CSP的key container name                                    
                                       String bLoadLibName, //pkcs11.dll name, in the Windows folder        
                                       int iFlags,//0                                      
                                       String bReader,//指定讀卡機
                                       String bAdvReaderList,//重新插入是否同一個讀卡機,請傳入空字串，目前不開放
                                       int iReplugTime// 指出驗證重新插入秒數,0為默認模式-1為不執行重新驗證機制
                                                 ){
    	   // Same name stripping and reader-list substitution as the other P11 Ex wrappers.
    	   String rtn=scsbcgryptojni.P11ReadCertificateEx (  strLabel,  new File(bLoadLibName).getName(), iFlags, bReader, this.ReaderList , iReplugTime);
	       err=scsbcgryptojni.GetErrorCode ();
	       return rtn;
			}
       public long installCert(	String certB64){
    	   // From here on, calls go to botEnroll, so err takes that object's error code;
    	   // GetErrorCode cannot tell which object set it.
    	   long rtn=botEnroll.installCert(certB64);
    	   err=botEnroll.GetErrorCode();
	       return rtn;
       }
	   public long  VerifyANPin(String pPin){
		   
		// The PIN passes as a plain string.
		long rtn=	botEnroll.VerifyANPin(pPin);
		err=botEnroll.GetErrorCode();
		return rtn;
	   }
	   public long ChangeANPin(String pOldPin, String pNewPin){
		   
			// Both PINs pass as plain strings.
			long rtn=botEnroll.ChangeANPin(pOldPin, pNewPin);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long DisConnectCard(){
		   
			// Connection state is not tracked in this class; ConnectCard and DisConnectCard only
			// forward.
			long rtn=botEnroll.DisConnectCard();
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long ConnectCard(){
		   
			long rtn=botEnroll.ConnectCard();
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long  SuccessCount(){
		   
			long rtn=botEnroll.SuccessCount();
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long  RegSMCert(String RNBO_IKEY1000_CSP){			
			// The single string argument is forwarded unchanged.
			long rtn=botEnroll.RegSMCert(RNBO_IKEY1000_CSP);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long  WriteCertMAC( String Base64Mac){			
			// The text is forwarded without any decoding in Java.
			long rtn=botEnroll.WriteCertMAC(Base64Mac);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public long  setRsaKeyLength(long keyLength){						
			// keyLength is a long forwarded without a range check.
			long rtn=botEnroll.setRsaKeyLength(keyLength);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public String  ReadPKMAC(){						
			// No arguments; the string is returned as is.
			String rtn=botEnroll.ReadPKMAC();
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public String  ReadEF1001( long RecN){						
			// RecN is forwarded without a bounds check.
			String rtn=botEnroll.ReadEF1001(RecN);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public String  GetVersion( ){						
			// Returns botEnroll's version string, distinct from APPLET_VERSION.
			String rtn=botEnroll.GetVersion();
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public String  enumProviders( long index){						
			// index is forwarded unchanged; any out-of-range value is handled by botEnroll.
			String rtn=botEnroll.enumProviders(index);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }
	   public String  createPkcs10( String commonName, String providerName,long providerType,long keySpec,long exportFlag, long protectFlag){						
			// providerName here is the parameter, which shadows the field of the same name, so the
			// constructor's default is not used; all six arguments go through in order.
			String rtn=botEnroll.createPkcs10(commonName,providerName,providerType,keySpec,exportFlag,protectFlag);
			err=botEnroll.GetErrorCode();
			return rtn;
	   }	   
}
