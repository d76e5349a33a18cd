package cn.bd.aide.lib.async;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * @ClassName: PlusAsyncTask
 * @Description: 一个实例可同时执行多个后台任务，每个任务以taskId区分
 */
public abstract class PlusAsyncTask {

	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PlusAsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<String, Future<?>>();

	/**
	 * Runs doInBackground(params) on a worker thread, then onPostExecute(result, taskId) on the main
	 * thread.
	 *
	 * @param taskId the task's id, or null for a new unique one
	 * @return the task's id
	 */
	public String execute(String taskId, final Object... params) {
		final String id = taskId != null ? taskId : UUID.randomUUID().toString();
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mTasks.remove(id);
						onPostExecute(result, id);
					}
				});
			}
		}, null);
		mTasks.put(id, task);
		mExecutor.execute(task);
		return id;
	}

	public abstract Object doInBackground(Object... params);

	public void onPostExecute(Object result, String taskId) {
	}

	/** 中断任务，对每个id调用onAsyncTaskInterrupt */
	public void cancelTask(String... taskIds) {
		if (taskIds == null) {
			return;
		}
		for (String taskId : taskIds) {
			if (taskId != null) {
				onAsyncTaskInterrupt(taskId);
			}
		}
	}

	/**
	 * A task not started yet never runs; a running one is interrupted, and if its doInBackground
	 * still returns, onPostExecute gets the result as usual (a subclass may drop it).
	 */
	public void onAsyncTaskInterrupt(String taskId) {
		Future<?> task = mTasks.remove(taskId);
		if (task != null) {
			task.cancel(true);
		}
	}
}
