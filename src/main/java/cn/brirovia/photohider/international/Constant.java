/*
 * Shared names and values: string keys paired with _DEF defaults, intent action strings such as
 * SDCARD_NO_SPACE (which FileUtil broadcasts), and integer codes for the hider type.
 */
package cn.brirovia.photohider.international;

public class Constant {
	public static final String PHOTOHIDER = "photohider";
	public static final String START_TIME="start_time";
	public static final long START_TIME_DEF=0;
	/**
	 * 1000 ms × 60 × 3 = 180000 ms, which is three minutes.
	 */
	public static final long STOP_TIME=1000L*60*3;
	public static final String PASSWORD="pwd";
	public static final String PASSWORD_DEF="12345";
	public static final String SHOW_TO_HIDER = "cn.brirovia.photohider.showtohider";
	public static final String HIDER_TO_SHOW = "cn.brirovia.photohider.hidertoshow";
	public static final String FAILED = "cn.brirovia.photohider.failed";
	public static final String SDCARD_NO_SPACE = "cn.brirovia.photohider.sdcard_no_space";
	public static final String PWD_ERROR_TIME="pwd_error_time";
	public static final int PWD_ERROR_TIME_DEF=0;
	public static final String SHOW_PRO="show_pro";
	public static final boolean SHOW_PRO_DEF=true;
	//type
	public static final int PIC_HIDER=0;
	/**
	 * These codes have the same values as DBOpenHelper.IMAGE (0) and VIDEO (1).
	 */
	public static final int VIDEO_HIDER=1;
	
	public static final String HIDER_TYPE="hider_type";
	public static final String POSITION="position";
}
