package threadfactory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;

// Stand-in for the thread pool SDK's NamedThreadFactory: threads get the given priority and a name
// made from their running number (1, 2, ...).
public class NamedThreadFactory implements ThreadFactory {
    private final int priority;
    private final Function1<Integer, String> nameMaker;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int priority, Function1<Integer, String> nameMaker) {
        this.priority = priority;
        this.nameMaker = nameMaker;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, nameMaker.invoke(count.incrementAndGet()));
        thread.setPriority(priority);
        return thread;
    }
}
