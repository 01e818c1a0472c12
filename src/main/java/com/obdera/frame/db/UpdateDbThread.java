package com.obdera.frame.db;

/**
 * 在后台线程里运行数据库更新任务(如 app UpdateService): new Thread(new UpdateDbThread(job)).start()
 */
public class UpdateDbThread implements Runnable {

	private final Runnable job;

	public UpdateDbThread(Runnable job) {
		this.job = job;
	}

	@Override
	public void run() {
		job.run();
	}
}
