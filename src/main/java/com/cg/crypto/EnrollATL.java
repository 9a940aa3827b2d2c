/*
 * Declares only native methods, whose bodies live outside Java and are bound through JNI, so the
 * class holds no fields and no Java-side state.
 */
package com.cg.crypto;

public class EnrollATL {
	/**
	 * Numeric parameters are Java long, so each matching native function must take a 64-bit jlong.
	 */
	public native String createPkcs10(String Name, String Provider,long UseExistingKey, long CspType, long HashAlgorithm, long ExportPublicKey);
	public native String enumProviders(long CspType);
	public native String ReadEF1001(long FileType);
	public native String ReadPKMAC();
	public native long setRsaKeyLength(long dwRsaKeyLength);
	public native long GetErrorCode();
	
	public native long WriteCertMAC(String ACert);
	public native long RegSMCert(String ACert);
	public native long SuccessCount();
	public native long ConnectCard();
	public native long DisConnectCard();
	public native long ChangeANPin(String OldPwd,String NewPwd);
	public native long VerifyANPin(String APWD);
	public native long installCert(String certB64);
	public native String GetVersion();
}
