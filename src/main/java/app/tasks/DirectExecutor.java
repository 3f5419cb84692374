/*
 * Runs each submitted Runnable at once on the calling thread, through one shared static instance.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public static final DirectExecutor
            INSTANCE = new DirectExecutor();


    @Override
    public void execute(Runnable command) {
        command.run();
    }

}
