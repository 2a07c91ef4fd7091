/*
 * Holds the two key strings that ybmAES reads through its getters.
 */
package com.pelmera.util;

// 编码用的异或密钥
class Valuable {
    private String YBM_PROGUARD = "";
	
	private String YBM_APP_PROGUARD = "moc.asismby";
	
	public String getPROGUARD(){
		
		return YBM_PROGUARD;
	}
	
	public String getAppPROGUARD(){
		
		return YBM_APP_PROGUARD;
	}
}
