/*
 * Holds this package's custom message permission name as a constant for other code.
 */
package cn.brirovia.photohider.international;

/** 自定义的权限声明*/
public final class Manifest {
	
	public static final class permission{
		/**
		 * 该权限用于只允许通过GCM发送的消息能接收到，其它应用程序无法接收到
		 */
		public static final String C2D_MESSAGE = "cn.brirovia.photohider.international.permission.C2D_MESSAGE";
	}
}
