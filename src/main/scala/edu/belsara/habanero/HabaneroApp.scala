/*
 * Captures the extending object's body through DelayedInit rather than running it at construction,
 * and replays it when the runtime calls executeCode. main runs the runtime, reports time or stats
 * when the hs.time or hs.stats property is "true", then exits with the runtime's code.
 */
package edu.belsara.habanero

import scala.collection.mutable.ListBuffer
import scala.util.Properties

trait HabaneroApp extends HabaneroRunner with DelayedInit {

  protected var args: Array[String] = _

  final private val initCode = new ListBuffer[() => Unit]

  override def delayedInit(body: => Unit) {
    initCode += (() => body);
  }

  final override def executeCode(mainArgs: Array[String]): Unit = {
    args = mainArgs;
    // Args is set first so the replayed bodies can read it; they run in registration order.
    for (proc <- initCode) proc();
  }

  final def main(mainArgs: Array[String]) {
    initializeAppReference()

    val customArgs = HabaneroAppHelper.createCustomArgs(mainArgs)

    val startTime = System.nanoTime()
    val exitCode = hj.lang.Runtime.mainEntryWithRetCode(customArgs)
    val endTime = System.nanoTime()

    val timeRequested = Properties.propIsSetTo("hs.time", "true")
    val statsRequested = Properties.propIsSetTo("hs.stats", "true")

    if (timeRequested) {
      // Nanoseconds divided by 1e6 and truncated, so 2,500,000 ns prints 2 ms.
      val execTime = ((endTime - startTime) / 1e6).longValue()
      println("Execution Time: " + execTime + " ms.")
    }

    if (statsRequested) {
      HabaneroHelper.printRuntimeInfo()
    }

    hj.lang.Runtime.exit(exitCode)
  }

}
