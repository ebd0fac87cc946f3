/*
 * Tests phasers and the operations built on them: runNext as a barrier for phased tasks and for
 * forall and foreach iterations, registration through every runAsyncPhased overload, runSignal and
 * split signal and wait modes, runNextSingle, refused registrations, drop, bounded phasers and
 * accumulators. The barrier tests stagger their tasks with sleeps, so a task that passed a barrier
 * too early would read a slot still at 0 and fail its assertion. Latch waits have a 5-second
 * timeout, which turns a deadlock into a test failure.
 */
package edu.belsara.habanero

import java.util.concurrent.{CountDownLatch, TimeUnit}
import java.util.concurrent.atomic.{AtomicBoolean, AtomicInteger, AtomicIntegerArray}

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import edu.belsara.habanero.InRuntime._

class PhaserTest {

  /**
   * This is the number of tasks or iterations, and also the number of slots in each
   * AtomicIntegerArray.
   */
  private val tasks = 4

  /**
   * Body of a task that writes its slot in phase 0, goes through runNext, then reads every slot.
   */
  private def writeNextRead(written: AtomicIntegerArray, task: Int): Unit = {
    // Task k sleeps 10k ms, so task 3 writes about 30 ms after task 0; without a barrier, task 0
    // would read slot 3 as 0.
    Thread.sleep(10L * task)
    written.set(task, 1)
    support.runNext()
    (0 until tasks).foreach(other => assertEquals(1, written.get(other), s"task $task reads slot $other"))
  }

  @Test
  def runNextIsABarrierForPhasedTasksAndForAllIterations(): Unit = check {
    val phased = new AtomicIntegerArray(tasks)
    support.runFinish(runnable {
      val ph = support.newPhaser()
      (0 until tasks).foreach(task => support.runAsyncPhased(ph, runnable(writeNextRead(phased, task))))
    })
    val iterations = new AtomicIntegerArray(tasks)
    // The bounds are inclusive, so 0 to tasks-1 gives 4 iterations; no phaser is passed, yet
    // runNext is expected to act as a barrier among the iterations.
    support.runForAll1D(0, tasks - 1, (task: Integer) => writeNextRead(iterations, task))
    val each = new AtomicIntegerArray(tasks)
    // Each iteration is registered on the given phaser, and the enclosing runFinish waits for the
    // iterations.
    support.runFinish(runnable(support.runForEach(List(support.newPhaser()).asJava,
      (0 until tasks).map(Integer.valueOf).asJava, (task: Integer) => writeNextRead(each, task))))
  }

  @Test
  def runAsyncPhasedRegistersTheChildOnEachGivenPhaserInEveryForm(): Unit = check {
    support.runFinish(runnable {
      val all = List.fill(3)(support.newPhaser())
      val List(p1, p2, p3) = all
      def registeredOnlyOn(count: Int): Int = {
        // registered() is read inside the child, so it reports that child's own registration: the
        // first count phasers must report true and the rest false.
        all.zipWithIndex.foreach { case (ph, index) => assertEquals(index < count, ph.registered()) }
        count
      }
      support.runAsyncPhased(runnable(registeredOnlyOn(0)))
      support.runAsyncPhased(p1, runnable(registeredOnlyOn(1)))
      support.runAsyncPhased(p1, p2, runnable(registeredOnlyOn(2)))
      support.runAsyncPhased(p1, p2, p3, runnable(registeredOnlyOn(3)))
      support.runAsyncPhased(all.asJava, runnable(registeredOnlyOn(3)))
      // The Callable forms return futures whose get waits for the child and gives back its count.
      assertEquals(0, support.runAsyncPhased(callable(registeredOnlyOn(0))).get())
      assertEquals(1, support.runAsyncPhased(p1, callable(registeredOnlyOn(1))).get())
      assertEquals(2, support.runAsyncPhased(p1, p2, callable(registeredOnlyOn(2))).get())
      assertEquals(3, support.runAsyncPhased(p1, p2, p3, callable(registeredOnlyOn(3))).get())
      assertEquals(3, support.runAsyncPhased(all.asJava, callable(registeredOnlyOn(3))).get())
    })
  }

  @Test
  def runSignalLetsOthersPassWhileTheSignallerWorksOn(): Unit = check {
    val othersPassed = new CountDownLatch(1)
    val written = new AtomicIntegerArray(2)
    support.runFinish(runnable {
      val ph = support.newPhaser()
      support.runAsyncPhased(ph, runnable {
        written.set(0, 1)
        // runSignal signals the phase without waiting, so the other task can pass its runNext
        // while this one still blocks on the latch.
        support.runSignal()
        assertTrue(othersPassed.await(5, TimeUnit.SECONDS))
        support.runNext()
        assertEquals(1, written.get(1))
      })
      support.runAsyncPhased(ph, runnable {
        written.set(1, 1)
        support.runNext()
        // Slot 0 was written before runSignal, so it is expected to be visible after the other
        // task's barrier.
        assertEquals(1, written.get(0))
        othersPassed.countDown()
      })
    })
  }

  @Test
  def runNextSingleRunsItsBodyOncePerPhaseBeforeAnyIterationGoesOn(): Unit = check {
    val singles = new AtomicInteger()
    // Iterations 1 to 4 each pass 3 phases; after runNextSingle returns, every iteration must see
    // the counter equal to the phase (1, 2, 3), which means the body ran once and before anyone
    // went on.
    support.runForAll1D(1, tasks, (task: Integer) => (1 to 3).foreach { phase =>
      Thread.sleep(5L * task)
      support.runNextSingle(runnable(singles.incrementAndGet()))
      assertEquals(phase, singles.get())
    })
    assertEquals(3, singles.get())
  }

  @Test
  def aWaitTaskPassesNextOnlyAfterTheSignallersSignal(): Unit = check {
    val signalled = new AtomicBoolean()
    support.runFinish(runnable {
      val ph = support.newPhaser()
      // A SIG child only signals and a WAIT child only waits, so doWait is expected to return only
      // after doSignal, by which time signalled is true.
      support.runAsyncPhased(ph.inMode(PhaserMode.SIG), runnable {
        Thread.sleep(50)
        signalled.set(true)
        ph.doSignal()
      })
      support.runAsyncPhased(ph.inMode(PhaserMode.WAIT), runnable {
        ph.doWait()
        assertTrue(signalled.get())
      })
    })
  }

  @Test
  def aRegistrationTheParentMayNotHandOnIsRefusedBeforeAnyChildExists(): Unit = check {
    val ran = new AtomicBoolean()
    support.runFinish(runnable {
      val ph = support.newPhaser(PhaserMode.SIG)
      // The parent holds only SIG mode, so asking for SIG_WAIT or WAIT must throw before the child
      // starts; ran staying false shows that neither body ran.
      assertThrows(classOf[RuntimeException], () => support.runAsyncPhased(ph.inMode(PhaserMode.SIG_WAIT), runnable(ran.set(true))))
      assertThrows(classOf[RuntimeException], () => support.runAsyncPhased(ph.inMode(PhaserMode.WAIT), callable(ran.set(true))))
    })
    assertFalse(ran.get())
  }

  @Test
  def onceATaskDropsTheOthersNextGoesOnWithoutIt(): Unit = check {
    val othersPassed = new CountDownLatch(1)
    support.runFinish(runnable {
      val ph = support.newPhaser()
      support.runAsyncPhased(ph, runnable {
        assertTrue(ph.registered())
        // After the drop, the other task's runNext proceeds without this task; if the drop had no
        // effect, both would block and the latch would time out.
        ph.drop()
        assertTrue(ph.dropped())
        assertFalse(ph.registered())
        assertTrue(othersPassed.await(5, TimeUnit.SECONDS))
      })
      support.runAsyncPhased(ph, runnable {
        support.runNext()
        othersPassed.countDown()
      })
    })
  }

  @Test
  def aBoundedPhaserKeepsTheSignallerAtMostBoundPhasesAhead(): Unit = check {
    val bound = 2
    val waitsBegun = new AtomicInteger()
    val mostAhead = new AtomicInteger()
    support.runFinish(runnable {
      val ph = support.newPhaser(PhaserMode.SIG_WAIT, bound)
      support.runAsyncPhased(ph.inMode(PhaserMode.SIG), runnable((0 until 10).foreach { phase =>
        ph.doNext()
        // This records how many phases the signaller is ahead of the waits begun; for example, at
        // phase 4 with 2 waits begun, the gap is 2, which the bound allows.
        mostAhead.accumulateAndGet(phase - waitsBegun.get(), Math.max)
      }))
      support.runAsyncPhased(ph.inMode(PhaserMode.WAIT), runnable((0 until 10).foreach { _ =>
        Thread.sleep(10)
        waitsBegun.incrementAndGet()
        ph.doNext()
      }))
    })
    assertTrue(mostAhead.get() <= bound, s"signaller was ${mostAhead.get()} phases ahead")
  }

  @Test
  def accumulatorsCombineWhatPhasedTasksSendInEachPhase(): Unit = check {
    // Phase 1 gives a sum of 8, a product of -24, a minimum of -1 and a maximum of 4; phase 10
    // multiplies each value by ten, and the double accumulators add 0.5 to each value.
    val sent = Seq(3, -1, 4, 2)
    for (operator <- Operator.values()) {
      def expected(values: Seq[Double]): Double = operator match {
        case Operator.SUM => values.sum
        case Operator.PROD => values.product
        case Operator.MIN => values.min
        case Operator.MAX => values.max
        case Operator.ANY => values.head
      }
      def assertCombined(values: Seq[Double], result: Double): Unit =
        // ANY may return any sent value, so only membership is checked.
        if (operator == Operator.ANY) assertTrue(values.contains(result), s"ANY gave $result")
        else assertEquals(expected(values), result, 1e-9, operator.toString)

      support.runFinish(runnable {
        val ph = support.newPhaser()
        val ints = support.newIntAccumulator(operator, ph)
        val doubles = support.newDoubleAccumulator(operator, ph)
        sent.foreach(value => support.runAsyncPhased(ph, runnable {
          ints.send(value)
          doubles.send(value + 0.5)
          support.runNext()
          ints.send(10 * value)
          doubles.send(10 * value + 0.5)
        }))
        // The parent also passes runNext on ph, after which result() must hold that phase's
        // combination; phase 1 uses the sent values and phase 10 the tenfold ones.
        for (phase <- Seq(1, 10)) {
          support.runNext()
          assertCombined(sent.map(value => (phase * value).toDouble), ints.result())
          assertCombined(sent.map(value => phase * value + 0.5), doubles.result())
        }
      })
    }
  }
}
