/*
 * Tests task creation and the runtime's entry point: starting a HabaneroApp with its arguments and
 * return code, finish and async, futures from Callables, isolated sections, places, forall and
 * foreach loops, and the printed runtime statistics. RecordingApp is started directly through
 * mainEntryWithRetCode, while the other tests run inside check or withPlaces.
 */
package edu.belsara.habanero

import java.io.{ByteArrayOutputStream, IOException, PrintStream}
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import edu.belsara.habanero.InRuntime._

/**
 * An application as users write one; its body records its arguments and fails when asked to.
 */
object RecordingApp extends HabaneroApp {

  /**
   * seen is set when the app body runs under start, so it is read only after start returns.
   */
  var seen: List[String] = args.toList
  if (args.contains("fail")) {
    throw new IllegalStateException("asked to fail")
  }

  def start(startArgs: String*): Int = {
    // The reference is set before the entry, in the same order that check uses; the tests expect a
    // return code of 0, or 1 when the body throws.
    initializeAppReference()
    hj.lang.Runtime.mainEntryWithRetCode(HabaneroAppHelper.createCustomArgs(startArgs.toArray))
  }
}

class TaskTest {

  @Test
  def startRunsTheAppWithItsArgumentsAndReportsFailure(): Unit = {
    assertEquals(0, RecordingApp.start("a", "b"))
    assertEquals(List("a", "b"), RecordingApp.seen)
    assertEquals(1, RecordingApp.start("fail"))
  }

  @Test
  def runFinishWaitsForNestedAsyncsAndRethrowsAChildsException(): Unit = check {
    val done = new AtomicInteger()
    support.runFinish(runnable(support.runAsync(runnable {
      // The grandchild sleeps 50 ms, so done reaches 2 only if runFinish waits for nested asyncs
      // as well.
      support.runAsync(runnable { Thread.sleep(50); done.incrementAndGet() })
      done.incrementAndGet()
    })))
    assertEquals(2, done.get())
    val thrown = assertThrows(classOf[IllegalStateException],
      () => support.runFinish(runnable(support.runAsync(runnable(throw new IllegalStateException("child"))))))
    assertEquals("child", thrown.getMessage)
  }

  @Test
  def futureGivesTheCallablesValueOrItsException(): Unit = check {
    assertEquals(42, support.runAsync(callable { Thread.sleep(20); 6 * 7 }).get())
    var failing: Future[Int] = null
    assertThrows(classOf[RuntimeException],
      () => support.runFinish(runnable { failing = support.runAsync(callable[Int](throw new IOException("callable"))) }))
    val thrown = assertThrows(classOf[RuntimeException], () => failing.get())
    assertEquals("callable", thrown.getCause.getMessage)
  }

  @Test
  def runIsolatedKeepsConcurrentIncrementsExact(): Unit = check {
    var counter = 0
    // 8 tasks times 2000 increments makes 16000; counter is a plain var, so the exact total holds
    // only if runIsolated keeps the increments from overlapping.
    support.runFinish(runnable((1 to 8).foreach(_ =>
      support.runAsync(runnable((1 to 2000).foreach(_ => support.runIsolated(runnable(counter += 1))))))))
    assertEquals(16000, counter)
  }

  @Test
  def placesWrapAroundAndRunTasksWhereTheyAreSent(): Unit = withPlaces(4) {
    assertEquals(4, support.numPlaces())
    // With 4 places, ids wrap around: prev of place 0 is 3 and next of place 3 is 0.
    assertEquals(3, support.getPlace(0).prev().getId)
    assertEquals(0, support.getPlace(3).next().getId)
    val seen = new AtomicInteger(-1)
    support.runFinish(runnable(support.runAsync(support.getPlace(2), runnable(seen.set(support.currentPlace().getId)))))
    assertEquals(2, seen.get())
    assertEquals(1, support.runAsync(support.getPlace(1), callable(support.currentPlace().getId)).get())
  }

  @Test
  def runForAllRunsEachPointOnceBeforeItReturns(): Unit = check {
    val seen = new ConcurrentLinkedQueue[String]()
    def record(point: String): Unit = { Thread.sleep(20); seen.add(point) }
    def taken(): List[String] = { val points = seen.asScala.toList.sorted; seen.clear(); points }

    // Each point sleeps and seen is read right after the call, so runForAll must wait for its
    // points.
    support.runForAll(3, (1 to 7).map(Integer.valueOf).asJava, (i: Integer) => record(i.toString))
    assertEquals((1 to 7).map(_.toString).toList, taken())
    // The bounds are inclusive: 2 to 5 gives 4 points, and 0 to 1 by 0 to 2 gives 6.
    support.runForAll1D(2, 5, (i: Integer) => record(i.toString))
    assertEquals(List("2", "3", "4", "5"), taken())
    support.runForAll2D(0, 1, 0, 2, (i: Integer, j: Integer) => record(s"$i,$j"))
    assertEquals(List("0,0", "0,1", "0,2", "1,0", "1,1", "1,2"), taken())
  }

  @Test
  def runForEachRunsEachPointOnceInsideAFinish(): Unit = check {
    val seen = new ConcurrentLinkedQueue[String]()
    def record(point: String): Unit = seen.add(point)
    support.runFinish(runnable {
      support.runForEach(2, List("a", "b", "c").asJava, (s: String) => record(s))
      support.runForEach1D(1, 3, (i: Integer) => record(i.toString))
      support.runForEach2D(1, 2, 5, 5, (i: Integer, j: Integer) => record(s"$i,$j"))
    })
    // The foreach forms are waited for by the enclosing finish: 1 to 3 gives three points and 1 to
    // 2 by 5 to 5 gives "1,5" and "2,5"; the list is sorted as strings.
    assertEquals(List("1", "1,5", "2", "2,5", "3", "a", "b", "c"), seen.asScala.toList.sorted)
  }

  @Test
  def printRuntimeInfoPrintsTheVersionAndTheCountersOfTheLastRun(): Unit = {
    // The test expects the three asyncs plus the main activity to count as 4 activities and this
    // runFinish to count as 1 finish scope.
    check(support.runFinish(runnable((1 to 3).foreach(_ => support.runAsync(runnable(()))))))
    val out = new ByteArrayOutputStream()
    val console = System.out
    // An autoflushing stream captures the printout, and the finally restores the console even if
    // printing throws.
    System.setOut(new PrintStream(out, true))
    try HabaneroHelper.printRuntimeInfo() finally System.setOut(console)
    assertTrue(out.toString.contains("Habanero-Scala Version = 0.1.4 [runtime="), out.toString)
    assertTrue(out.toString.contains("places = 1, threads = "), out.toString)
    assertTrue(out.toString.contains("activities run = 4, finish scopes = 1"), out.toString)
  }
}
