/*
 * Checks an entered password against the one stored in shared preferences and freezes input after
 * repeated failures. Each check picks one Result subclass, whose verificationResult shows a
 * message, counts an error, starts a freeze or opens the main screen. A freeze saves its start
 * time, and a polling thread calls unfreeze once Constant.STOP_TIME has passed. onPause stops that
 * thread and saves the error count; onResume reloads the password, start time and count, and
 * resumes the freeze if time remains. onResume must run before verificationPwd, since password is
 * only read there.
 */
package cn.brirovia.photohider.international;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Verification {

	//密码检查的结果，采用组合的方式，来决定采用哪中方式进行对应的处理
	abstract class Result {
		abstract void verificationResult();
	}
	
	//检查密码的错误次数
	private int errorTime;
	//设定的密码
	private String password;
	//上下文环境的引用
	private Context context;
	//对密码输入也冻结的回调接口的引用，主要调用冻结和解冻的方法
	private FreezeListener fl;
	//解冻和冻结操作的线程引用
	private FreezeThread ft;
	//保存冻结程序的启动时间
	private long startTime = 0;
	//SharedPreferences
	private SharedPreferences pre;
	//SharedPreferences Editor
	private SharedPreferences.Editor edit;
	//密码检验情况的判断结果
	private Result result;
	
	//检测密码冻结状态的线程，间隔是300毫秒
	private class FreezeThread extends Thread {

		/**
		 * Volatile so that a setFlag call from another thread is seen by the loop.
		 */
		private volatile boolean flag = true;
		
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
		
		@Override
		public void run() {
			while(flag) {
				try {
					// Polls every 300 ms, so unfreeze fires up to about 300 ms after the time
					// limit is reached.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//如果时间大于等于3分钟，则解冻主界面操作
				if(System.currentTimeMillis() - startTime >= Constant.STOP_TIME) {
					// The thread ends itself and clears the error count before unfreezing, so
					// input starts again with a full set of tries.
					flag = false;
					errorTime = 0;
					fl.unfreeze();
				}
			}
		}
	}
	
	/**
	 * 
	 * @param context 上下文环境的引用
	 * @param fl 密码冻结接口的引用
	 */
	public Verification(Context context, FreezeListener fl) {
		this.context = context;
		setFl(fl);
		pre = context.getSharedPreferences(Constant.PHOTOHIDER, Context.MODE_PRIVATE);
		edit = pre.edit();
	}
	
	/**
	 * 验证输入的密码是否正确，如果正确，进行下一步操作
	 * @param pwd 输入的密码
	 */
	public void verificationPwd(String pwd) {
		// Empty input is rejected before the compare and never adds to the error count.
		if(pwd.equals("")) {
			result = new EmptyResult();
		} else if(pwd.equals(password)) {
			result = new RightResult();
		} else if(!pwd.equals(password) && errorTime < 2) { 
			//密码错误，且错误次数不达3次
			result = new WrongResult();
		} else if(!pwd.equals(password) && errorTime >= 2) {
			// errorTime counts earlier failures: with 0 or 1 before, a wrong entry is a plain
			// error; with 2 before, this third failure freezes input.
			result = new WrongThreeResult();
		}
		result.verificationResult();
	}
	
	//密码为空的Result结果
	class EmptyResult extends Result {

		@Override
		void verificationResult() {
			showTips(R.string.pwd_empty);
		}
		
	}
	
	//密码错误，采用Toast显示
	class WrongResult extends Result {

		@Override
		void verificationResult() {
			errorTime++;
			showTips(R.string.pwd_error);
		}
		
	}
	
	//密码错误，并且错误次数达到3次，冻结程序
	class WrongThreeResult extends Result {

		@Override
		void verificationResult() {
			errorTime++;
			startTime = System.currentTimeMillis();
			// Saving the start time lets onResume pick the freeze up again after the app comes
			// back.
			edit.putLong(Constant.START_TIME, startTime);
			edit.commit();
			ft = new FreezeThread();
			ft.start();
			fl.freeze();
			showTips(R.string.pwd_error_most);
		}
		
	}
	
	//密码正确，跳转到主界面
	class RightResult extends Result {

		@Override
		void verificationResult() {
			// A correct entry clears the count, so later mistakes start again from zero.
			errorTime = 0;
			context.startActivity(new Intent(context, MainActivity.class));
		}
		
	}
	
	/**
	 * 根据字符串资源的ID弹出提示信息
	 * @param id 字符串资源的ID
	 */
	private void showTips(int id) {
		Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 设置监听接口的引用,
	 * 外部类调用这个接口的实现类，在外部类执行一些操作
	 * @param fl
	 */
	public void setFl(FreezeListener fl) {
		this.fl = fl;
	}
	
	/**
	 * 程序进入后台的时候执行的方法
	 */
	public void onPause() {
		// Stops the polling thread and waits for it, so it cannot change errorTime after the count
		// is saved below.
		if(ft != null) {
			ft.setFlag(false);
			try {
				ft.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		edit.putInt(Constant.PWD_ERROR_TIME, errorTime);
		edit.commit();
	}
	
	/**
	 * 程序进入前台的时候处理的方法
	 */
	public void onResume() {
		password = pre.getString(Constant.PASSWORD, Constant.PASSWORD_DEF);
		startTime = pre.getLong(Constant.START_TIME, Constant.START_TIME_DEF);
		errorTime = pre.getInt(Constant.PWD_ERROR_TIME, Constant.PWD_ERROR_TIME_DEF);
		// While less than STOP_TIME has passed since the saved start, the freeze resumes with a
		// new polling thread. Otherwise a saved count of 3 becomes 0, while 1 stays 1.
		if(System.currentTimeMillis() - startTime < Constant.STOP_TIME) {
			ft = new FreezeThread();
			ft.start();
			fl.freeze();
		} else {
			//冻结时间已过，错误次数超过上限时清零
			errorTime = errorTime <= 2 ? errorTime : 0;
			fl.unfreeze();
		}
	}
	
	/**
	 * 密码冻结接口，这里是3次对密码的输入操作错误时，冻结程序，
	 * 交给外部类去实现冻结和解冻操作吧。
	 */
	public interface FreezeListener{
		void freeze();
		void unfreeze();
	}
}
