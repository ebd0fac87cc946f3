package edu.belsara.habanero;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * The HabaneroSupport interface should provide a manner to construct and evaluate standalone activities as well as support for iterating through collections.
 */
public interface HabaneroSupport {

    // Low-level functions used for stand-alone activity creation

    /**
     * Retrieves underlying executor service to run asynchronous tasks.
     *
     * @return executor service to run asynchronous tasks
     */
    public ExecutorService getExecutorService();

    /**
     * Retrieves reference to currently-executing activity.
     *
     * @return reference to currently-executing activity.
     */
    public ActivityWrapper currentActivity();

    /**
     * Wraps specified Runnable into an activity that can be passed to underlying executor service.
     * Creation of activity is in initialized state and not yet launched.
     *
     * @param parent   Activity that is parent of newly created activity.
     * @param name     Activity name
     * @param place    Place where activity must to be executed.
     * @param runnable Runnable task that must be wrapped.
     * @return Wrapper object around created activity.
     */
    public Runnable createRunnableActivity(ActivityWrapper parent, String name, Place place, Runnable runnable);

    /**
     * Creates an activity that is explicitly marked as waiting initially.
     *
     * @param name Activity name.
     * @return Wrapper object around created activity.
     */
    public ActivityWrapper createWaitingActivity(String name);

    /**
     * Moves a waiting activity to the ready queue.
     *
     * @param activity Activity that is currently in WAITING state.
     */
    public void resumeWaitingActivity(ActivityWrapper activity);

    // Top-level method to print runtime configuration information

    /**
     * Prints underlying runtime configuration information to standard output.
     */
    public void printRuntimeInfo();

    // Habanero API methods

    /**
     * Creates a new task for execution within current finish context.
     *
     * @param body Body of task to execute
     */
    public void runFinish(Runnable body);

    /**
     * Creates a new asynchronous task.
     *
     * @param body Body of async to execute
     */
    public void runAsync(Runnable body);

    /**
     * Creates a new asynchronous task in a block that returns a future.
     *
     * @param body Body of future block  to execute
     * @param <R>  Return type of body of future
     * @return Future representing execution of body of future block
     */
    public <R> Future<R> runAsync(Callable<R> body) throws Exception;

    /**
     * Creates a new isolated block for execution.
     *
     * @param body Body of isolated block to execute
     */
    public void runIsolated(Runnable body);

    /**
     * Retrieves the place currently being executed on.
     *
     * @return current place.
     */
    public Place currentPlace();

    /**
     * Retrieves number of places this HJ program is executing over.
     *
     * @return number of places for execution
     */
    public int numPlaces();

    /**
     * Retrieves the previous place to which the input place can create remote tasks.
     *
     * @param place input place
     * @return previous place.
     */
    public Place prevPlace(final Place place);

    /**
     * Retrieves the next place to which the input place can create remote tasks.
     *
     * @param place input place
     * @return next place.
     */
    public Place nextPlace(final Place place);

    /**
     * @param placeId Unique place identifier (0 <= placeId < number of places.
     * @return Place corresponding to specified placeId.
     */
    public Place getPlace(int placeId);

    /**
     * Creates a new asynchronous task for remote execution at specified place.
     *
     * @param body  Body of async to execute
     * @param place Place where the task must be executed
     */
    public void runAsync(Place place, Runnable body);

    /**
     * Creates a new asynchronous task for remote execution at specified place that returns a future.
     *
     * @param body  Body of future block  to execute
     * @param place Place where the future block must be executed
     * @param <R>   Return type of body of future
     * @return Future representing execution of body of future block
     */
    public <R> Future<R> runAsync(Place place, Callable<R> body) throws Exception;

    /**
     * Function to iterate a particular function 'bodyLambda' across the collection 'dom'.
     *
     * @param dom        The domain over which the iteration is to be executed.
     * @param bodyLambda The lambda function that is to be executed for each point in the domain.
     */
    public <T> void runForAll(final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' across the collection 'dom', with chunkSize specifying number of items per task.
     *
     * @param dom          The domain over which the iteration is to be executed.
     * @param bodyLambda   The lambda function that is to be executed for each point in the domain.
     * @param chunkIndices number of points in the domain assigned to each task.
     */
    public <T> void runForAll(final int chunkIndices, final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' across the 1D range '[start1..end1]'.
     *
     * @param start1     First point of the range, inclusive.
     * @param end1       Last point of the range, inclusive.
     * @param bodyLambda The lambda function that is to be executed for each point in the domain.
     */
    public void runForAll1D(final int start1, final int end1, final IterationBody1D<Integer> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' across the 2D range '[start1..end1]x[start2..end2]'.
     *
     * @param start1     First point of the first dimension, inclusive.
     * @param end1       Last point of the first dimension, inclusive.
     * @param start2     First point of the second dimension, inclusive.
     * @param end2       Last point of the second dimension, inclusive.
     * @param bodyLambda The lambda function that is to be executed for each point [i,j] in the 2D space.
     */
    public void runForAll2D(final int start1, final int end1, final int start2, final int end2, final IterationBody2D<Integer, Integer> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the collection 'dom'.
     *
     * @param dom        The domain over which the iteration is to be executed.
     * @param bodyLambda The lambda function that is to be executed for each point in the domain.
     */
    public <T> void runForEach(final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the collection 'dom', with chunkSize specifying number of items assigned to each task.
     *
     * @param dom          The domain over which the iteration is to be executed.
     * @param bodyLambda   The lambda function that is to be executed for each point in the domain.
     * @param chunkIndices Number of points in the range assigned to each task.
     */
    public <T> void runForEach(final int chunkIndices, final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the collection 'dom', with the first 'numPhasers' items in the 'phaserRegModes' list, and all remaining items in the 'defaultMode' registration mode if present.
     *
     * @param dom            The domain over which the iteration is to be executed.
     * @param bodyLambda     The lambda function that is to be executed for each point in the domain.
     * @param phasersAndMode specifies which phasers the newly created iteration tasks need to be registered on and for what mode.
     */
    public <T> void runForEach(final List<Phaser> phasersAndMode, final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the collection 'dom', with the first 'numPhasers' items in the 'phaserRegModes' list, and all remaining items in the 'defaultMode' registration mode if present.
     *
     * @param dom            The domain over which the iteration is to be executed.
     * @param phasersAndMode specifies which phasers the newly created iteration tasks need to be registered on and for what mode.
     * @param bodyLambda     The lambda function that is to be executed for each point in the domain.
     * @param chunkIndices   Number of points in the range assigned to each task.
     */
    public <T> void runForEach(final List<Phaser> phasersAndMode, final int chunkIndices, final Collection<T> dom, final IterationBody1D<T> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the 1D range '[start1..end1]'.
     *
     * @param start1     First point of the range, inclusive.
     * @param end1       Last point of the range, inclusive.
     * @param bodyLambda The lambda function that is to be executed for each point in the domain.
     */
    public void runForEach1D(final int start1, final int end1, final IterationBody1D<Integer> bodyLambda);

    /**
     * Function to iterate a particular function 'bodyLambda' at each step in the 2D range '[start1..end1]x[start2..end2]'.
     *
     * @param start1     First point of the first dimension, inclusive.
     * @param end1       Last point of the first dimension, inclusive.
     * @param start2     First point of the second dimension, inclusive.
     * @param end2       Last point of the second dimension, inclusive.
     * @param bodyLambda The lambda function that is to be executed for each point [i,j] in the 2D space.
     */
    public void runForEach2D(final int start1, final int end1, final int start2, final int end2, final IterationBody2D<Integer, Integer> bodyLambda);

    /**
     * Includes a barrier in the specified phasers.
     * Refer to the specified phasers using the index beginning from zero and follow left to right or top to bottom order in which they are passed to the parent task.
     * Includes a barrier in the specified phasers and if specified an implicit phaser created at the beginning of finish.
     * Also includes a barrier in reverse order in nested phasers i.e for each phaser, includes barrier corresponding to leaf phaser first and continues with the parent phasers.
     */
    public void runNext();

    /**
     * Includes a signal in the specified phasers. Refer to the specified phasers using the index beginning from zero and follow left to right or top to bottom order in which phasers are passed to the parent task.
     * Includes a signal in the specified phasers and if specified an implicit phaser created at the beginning of finish.
     * Also includes a signal in reverse order in nested phasers i.e for each phaser, includes barrier corresponding to leaf phaser first and continues with the parent phasers.
     */
    public void runSignal();

    /**
     * Includes a barrier in the specified phasers and then launches a single activity. Refer to the specified phasers using the index beginning from zero and follow left to right or top to bottom order in which phasers are passed to the parent task.
     * Includes a barrier in the specified phasers and if specified an implicit phaser created at the beginning of finish.
     * Also includes a barrier in reverse order in nested phasers i.e for each phaser, includes barrier corresponding to leaf phaser first and continues with the parent phasers.
     *
     * @param body Body that is to be executed in a new activity after the barrier.
     */
    public void runNextSingle(Runnable body);

    // Phaser management

    /**
     * Creates a new phaser in {@link PhaserMode#SIG_WAIT} or {@link PhaserMode#SIG_WAIT_SINGLE} mode
     *
     * @return new phaser in SIG_WAIT or SIG_WAIT_SINGLE mode
     */
    public Phaser newPhaser();

    /**
     * Creates a new phaser in the specified mode
     *
     * @param mode newPhaser mode
     * @return new phaser in the specified mode
     */
    public Phaser newPhaser(PhaserMode mode);

    /**
     * Creates a new phaser in the default mode with the specified bound
     *
     * @param phaserBound how many phases a signaller may get ahead of the slowest waiter
     * @return new phaser in the default mode
     */
    public Phaser newPhaser(int phaserBound);

    /**
     * Creates a new phaser in the specified mode with the specified bound
     *
     * @param mode        newPhaser mode
     * @param phaserBound how many phases a signaller may get ahead of the slowest waiter
     * @return new phaser in the specified mode
     */
    public Phaser newPhaser(PhaserMode mode, int phaserBound);

    /**
     * Creates and returns an accumulator corresponding to Op, which will use {@code phaserHandle} to determine when the accumulation is complete
     *
     * @param accumulatorOp operation for accumulator
     * @param phaser        parameter that determines the boundary of the accumulation
     * @return a callable reference to the resulting accumulator
     */
    public IntAccumulator newIntAccumulator(Operator accumulatorOp, Phaser phaser);

    /**
     * Creates and returns an accumulator corresponding to Op, which will use {@code phaserHandle} to determine when the accumulation is complete
     *
     * @param accumulatorOp operation for accumulator
     * @param phaser        parameter that determines the boundary of the accumulation
     * @return a callable reference to the resulting accumulator
     */
    public DoubleAccumulator newDoubleAccumulator(Operator accumulatorOp, Phaser phaser);

    // Modifications to asyncs to include phasers and data-driven futures

    /**
     * Creates an asynchronous point-to-point data-driven future object.
     *
     * @param <V> Data type of object held by the data-driven future
     */
    public <V> DataDrivenFuture<V> newDataDrivenFuture();

    /**
     * Creates an multi-source asynchronous event-driven future.
     *
     * @param numSources   Number of sources that must signal event-driven future before it is released
     * @param impedeValue  Value that must be delivered when impede event is received
     * @param triggerValue Value that must be delivered when trigger event is received (only delivered to first trigger)
     * @param <V>          Data type of object held by the event-driven future
     * @return A multi-source event-driven future
     */
    public <V> MultiSourceEventDrivenFuture<V> newMultiSourceEventDrivenFuture(int numSources, V impedeValue, V triggerValue);

    /**
     * @param future    Future that must be made available before the task executes.
     * @param taskToRun The task that must be executed when the object is made available for future.
     * @param <V1>      Output type of the future.
     */
    public <V1> void runAsyncAwait(Awaitable<V1> future, Runnable taskToRun);

    /**
     * @param future1   First future that must be made available before the task executes.
     * @param future2   Second future that must be made available before the task executes.
     * @param taskToRun The task that must be executed when the objects made available for futures.
     * @param <V1>      Output type of the future.
     * @param <V2>      Output type of the second future.
     */
    public <V1, V2> void runAsyncAwait(Awaitable<V1> future1, Awaitable<V2> future2, Runnable taskToRun);

    /**
     * @param future1   First future that must be made available before the task executes.
     * @param future2   Second future that must be made available before the task executes.
     * @param future3   Third future that must be made available before the task executes.
     * @param taskToRun The task that must be executed when the objects made available for futures.
     * @param <V1>      Output type of the future.
     * @param <V2>      Output type of the second future.
     * @param <V3>      Output type of the third future.
     */
    public <V1, V2, V3> void runAsyncAwait(Awaitable<V1> future1, Awaitable<V2> future2, Awaitable<V3> future3, Runnable taskToRun);

    /**
     * @param futures   Futures that must be made available before the task executes.
     * @param taskToRun The task that must be executed when the objects made available for futures.
     * @param <V1>      Output type of the future.
     */
    public <V1> void runAsyncAwait(List<Awaitable<V1>> futures, Runnable taskToRun);

    /**
     * @param future   Future that must be made available before the task executes.
     * @param callable The task that must be executed when the object is made available for future.
     * @param <R>      Return type of callable future
     * @param <V1>     Output type of the future.
     * @return Returns a future corresponding to the task.
     */
    public <R, V1> Future<R> runAsyncAwait(Awaitable<V1> future, Callable<R> callable) throws Exception;

    /**
     * @param future1  First future that must be made available before the task executes.
     * @param future2  Second future that must be made available before the task executes.
     * @param callable The task that must be executed when the objects made available for futures.
     * @param <R>      Return type of callable future
     * @param <V1>     Output type of the future.
     * @param <V2>     Output type of the second future.
     * @return Returns a future corresponding to the task.
     */
    public <R, V1, V2> Future<R> runAsyncAwait(Awaitable<V1> future1, Awaitable<V2> future2, Callable<R> callable) throws Exception;

    /**
     * @param future1  First future that must be made available before the task executes.
     * @param future2  Second future that must be made available before the task executes.
     * @param future3  Third future that must be made available before the task executes.
     * @param callable The task that must be executed when the objects made available for futures.
     * @param <R>      Return type of callable future
     * @param <V1>     Output type of the future.
     * @param <V2>     Output type of the second future.
     * @param <V3>     Output type of the third future.
     * @return Returns a future corresponding to the task.
     */
    public <R, V1, V2, V3> Future<R> runAsyncAwait(Awaitable<V1> future1, Awaitable<V2> future2, Awaitable<V3> future3, Callable<R> callable) throws Exception;

    /**
     * @param futures  Futures that must be made available before the task executes.
     * @param callable The task that must be executed when the objects made available for futures.
     * @param <R>      Return type of callable future
     * @param <V1>     Output type of the future.
     * @return Returns a future corresponding to the task.
     */
    public <R, V1> Future<R> runAsyncAwait(List<Awaitable<V1>> futures, Callable<R> callable) throws Exception;

    /**
     * Phased form of runAsync. The new task is registered on phasers so it takes part in runNext
     * and runSignal barriers. This overload names no phaser.
     */
    public void runAsyncPhased(Runnable body);

    /**
     * Registers the task on ph in that phaser's mode. Pass ph.inMode(mode) to register in a
     * different mode; the view shares the same underlying phaser.
     */
    public void runAsyncPhased(Phaser ph, Runnable body);

    /**
     * Same as the single-phaser form, but registers the task on both phasers, each in its own
     * mode.
     */
    public void runAsyncPhased(Phaser ph1, Phaser ph2, Runnable body);

    /**
     * Three-phaser form; use the List overload when more than three phasers are needed.
     */
    public void runAsyncPhased(Phaser ph1, Phaser ph2, Phaser ph3, Runnable body);

    /**
     * List form for any number of phasers. Each element carries its own mode, so mixed WAIT, SIG
     * and SIG_WAIT registrations are possible.
     */
    public void runAsyncPhased(List<Phaser> phasers, Runnable body);

    /**
     * Callable counterpart of the phaser-free form. The returned Future yields the callable's
     * value, and creation itself declares Exception.
     */
    public <R> Future<R> runAsyncPhased(Callable<R> body) throws Exception;

    /**
     * Callable form registered on ph. Read the result through the returned Future.
     */
    public <R> Future<R> runAsyncPhased(Phaser ph, Callable<R> body) throws Exception;

    /**
     * Callable form registered on two phasers.
     */
    public <R> Future<R> runAsyncPhased(Phaser ph1, Phaser ph2, Callable<R> body) throws Exception;

    /**
     * Callable form registered on three phasers.
     */
    public <R> Future<R> runAsyncPhased(Phaser ph1, Phaser ph2, Phaser ph3, Callable<R> body) throws Exception;

    /**
     * Callable form registered on every phaser in the list.
     */
    public <R> Future<R> runAsyncPhased(List<Phaser> phasers, Callable<R> body) throws Exception;
}
