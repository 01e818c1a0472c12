package com.obdera.medfy.phone.single.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 主线程中的后台服务，此处用来做异步加载各种数据
 * 
 * 
 * @param <Params>
 *            后台处理的参数类型
 * @param <Result>
 *            处理完成后的返回类型
 */
@SuppressLint("HandlerLeak")
public abstract class BackgroundTask<Params, Result> {

	/**
	 * A Handler built without a Looper binds to the constructing thread, so the task must be
	 * created on the main thread. On a thread without a Looper, construction throws.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			//注意这里的msg，是thread中发送过来的
			onPostExecute((Result) msg.obj);
		}
	};

	/**
	 * 启动后台任务
	 * 
	 * @param params
	 * 			     后台任务参数
	 */
	public void execute(final Params params) {
		onPreExecute();
		// Each execute starts a new thread, and nothing cancels it.
		new Thread() {
			@Override
			public void run() {
				Result result = doInBackground(params);
				// handleMessage never reads the 888 code; only obj is used.
				handler.sendMessage(handler.obtainMessage(888, result));
			}
		}.start();
	}

	/**
	 * 后台任务开始前执行的初始化函数，运行在主线程中
	 */
	public abstract void onPreExecute();

	/**
	 * 后台任务结束后执行的回调函数，运行在主线程中
	 * 
	 * @param result
	 *            后台任务处理后的结果
	 */
	public abstract void onPostExecute(Result result);

	/**
	 * 处理后台任务数据，运行在线程中
	 * 
	 * @param params
	 *            后台处理任务的参数
	 * 
	 * @return 后台任务处理后的结果
	 */
	public abstract Result doInBackground(Params params);
}
