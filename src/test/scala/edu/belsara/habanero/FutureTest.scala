/*
 * Tests the runtime's futures through InRuntime's support: data-driven futures that hold back
 * runAsyncAwait tasks until every awaited future is put, the single-put rule, multi-source
 * event-driven futures released by trigger or impede, and hand-made or waiting activities that the
 * enclosing finish must wait for. Each test body goes through check or withPlaces, so it runs as
 * the application code of a fresh runtime start and also fails if any exception reaches the root
 * finish.
 */
package edu.belsara.habanero

import java.util.concurrent.{Callable, ConcurrentLinkedQueue}
import java.util.concurrent.atomic.AtomicBoolean

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import edu.belsara.habanero.InRuntime._

class FutureTest {

  @Test
  def runAsyncAwaitStartsATaskOnlyOnceEveryFutureItAwaitsIsPut(): Unit = check {
    val started = new ConcurrentLinkedQueue[String]()
    val read = new ConcurrentLinkedQueue[String]()
    // The value is by-name, so a.get() and the others are evaluated only when the task runs, after
    // it has recorded its name in started.
    def task(name: String)(value: => Int): Runnable = runnable { started.add(name); read.add(s"$name=$value") }
    def valueTask(name: String)(value: => Int): Callable[Int] = callable { started.add(name); value }
    // A subset check, not equality: a listed task may not have started yet, because the Runnable
    // tasks are never waited for individually.
    def startedOnly(names: String*): Unit = assertTrue(started.asScala.toSet.subsetOf(names.toSet), started.toString)
    support.runFinish(runnable {
      val a = support.newDataDrivenFuture[Integer]()
      val b = support.newDataDrivenFuture[Integer]()
      val c = support.newDataDrivenFuture[Integer]()
      support.runAsyncAwait(a, task("a")(a.get()))
      support.runAsyncAwait(a, b, task("a+b")(a.get() + b.get()))
      support.runAsyncAwait(a, b, c, task("a+b+c")(a.get() + b.get() + c.get()))
      support.runAsyncAwait(List[Awaitable[Integer]](b, c).asJava, task("b*c")(b.get() * c.get()))
      val one = support.runAsyncAwait(a, valueTask("one")(10 * a.get()))
      val two = support.runAsyncAwait(a, b, valueTask("two")(10 * (a.get() + b.get())))
      val three = support.runAsyncAwait(a, b, c, valueTask("three")(10 * (a.get() + b.get() + c.get())))
      val list = support.runAsyncAwait(List[Awaitable[Integer]](a, c).asJava, valueTask("list")(10 * (a.get() + c.get())))
      // The pause gives any task that was released too early time to start, so the startedOnly()
      // check that follows can catch it.
      Thread.sleep(50)
      startedOnly()
      a.put(1)
      // one.get() blocks until "one" has run, so "one" has surely started; "a" may still be
      // pending, which the subset check allows.
      assertEquals(10, one.get())
      startedOnly("a", "one")
      b.put(2)
      assertEquals(30, two.get())
      startedOnly("a", "one", "a+b", "two")
      // Putting c releases "a+b+c", "b*c", "three" and "list": three = 10*(1+2+3) = 60 and list =
      // 10*(1+3) = 40.
      c.put(3)
      assertEquals(60, three.get())
      assertEquals(40, list.get())
    })
    // This is checked after runFinish, which waited for all four Runnable tasks; the list is
    // sorted because their order is not fixed, and b*c gives 2*3 = 6.
    assertEquals(List("a+b+c=6", "a+b=3", "a=1", "b*c=6"), read.asScala.toList.sorted)
  }

  @Test
  def aSecondPutFails(): Unit = check {
    val future = support.newDataDrivenFuture[String]()
    future.put("first")
    assertThrows(classOf[RuntimeException], () => future.put("second"))
    assertEquals("first", future.get())
  }

  @Test
  def aMultiSourceFutureIsReleasedByTheFirstTriggerOrByAllImpedes(): Unit = check {
    // The arguments are the source count, the value on impede and the value on trigger; with 3
    // sources, a single trigger after an impede already yields "triggered".
    val triggered = support.newMultiSourceEventDrivenFuture[String](3, "impeded", "triggered")
    val afterTrigger = support.runAsyncAwait(triggered, callable(triggered.get()))
    triggered.impede()
    triggered.trigger()
    // This third signal matches the 3 sources, so it does not throw.
    triggered.trigger()
    assertEquals("triggered", afterTrigger.get())
    val impeded = support.newMultiSourceEventDrivenFuture[String](2, "impeded", "triggered")
    val afterImpedes = support.runAsyncAwait(impeded, callable(impeded.get()))
    impeded.impede()
    impeded.impede()
    assertEquals("impeded", afterImpedes.get())
  }

  @Test
  def oneSignalMoreThanTheSourcesFails(): Unit = check {
    val future = support.newMultiSourceEventDrivenFuture[String](2, "impeded", "triggered")
    future.trigger()
    future.impede()
    // This third signal exceeds the 2 sources, so an IllegalStateException is expected.
    assertThrows(classOf[IllegalStateException], () => future.trigger())
  }

  @Test
  def handMadeActivitiesRunOnTheExecutorAndCountInTheEnclosingFinish(): Unit = withPlaces(2) {
    val ranAt = new ConcurrentLinkedQueue[Integer]()
    support.runFinish(runnable {
      val parent = support.currentActivity()
      // The sleep outlasts the finish body, so both ids are present only if runFinish waits for
      // these hand-made activities.
      val record = runnable { Thread.sleep(50); ranAt.add(support.currentPlace().getId) }
      // With a null place, the test expects the activity to run at place 0.
      support.getExecutorService().execute(support.createRunnableActivity(parent, "here", null, record))
      support.getExecutorService().execute(support.createRunnableActivity(parent, "there", support.getPlace(1), record))
    })
    assertEquals(List(0, 1), ranAt.asScala.toList.map(_.intValue).sorted)
  }

  @Test
  def aWaitingActivityHoldsItsFinishUntilResumedOnce(): Unit = check {
    val resumed = new AtomicBoolean()
    val slowTaskDone = new AtomicBoolean()
    support.runFinish(runnable {
      // If the finish returned before the resume, resumed would still be false; the second resume
      // is expected to be harmless, and slowTaskDone shows that the finish still waits for its
      // other asyncs.
      val waiting = support.createWaitingActivity("waiting")
      support.runAsync(runnable {
        Thread.sleep(50)
        resumed.set(true)
        support.resumeWaitingActivity(waiting)
        support.resumeWaitingActivity(waiting)
      })
      support.runAsync(runnable { Thread.sleep(150); slowTaskDone.set(true) })
    })
    assertTrue(resumed.get())
    assertTrue(slowTaskDone.get())
  }
}
