/*
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main
 * thread, after onPreExecute has run on the calling thread.
 */
package blg.games.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncTaskExecutor<Param,Message> {

    public void onPreExecute() {
    }

    @SafeVarargs
    public final AsyncTaskExecutor<Param,Message> execute(final Param... param) {
        onPreExecute();

        final Handler handler = new Handler(Looper.getMainLooper());

        // Each execute call creates its own single-thread executor, so separate calls don't queue
        // behind one another.
        Executor service = Executors.newSingleThreadExecutor();

        service.execute(new Runnable() {
            public final void run() {
                final Message result = doInBackground(param);

                handler.post(new Runnable() {
                    public final void run() {
                        onPostExecute(result);
                    }
                });

            }
        });

        return this;
    }
    public abstract Message doInBackground(Param[] paramArr);

    public void onPostExecute(Message message) {
    }
}
