package app.report;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import results.Results;

/** Hands the settings a run received to each registered listener, on the given executor. */
public final class ResultDispatcher {
    public final List<Consumer<Results>> listeners = new CopyOnWriteArrayList<>();

    public void dispatch(Results results, Executor executor) {
        for (Consumer<Results> listener : listeners) {
            executor.execute(() -> listener.accept(results));
        }
    }
}
