package edu.belsara.habanero

import java.util.concurrent.Callable

import org.junit.jupiter.api.Assertions.assertEquals

/**
 * Runs test bodies inside the runtime, started as HabaneroApp.main starts it but without leaving
 * the JVM.
 */
object InRuntime {

  val support: HabaneroSupport = HabaneroSupportFactory.getInstance()

  /**
   * Runs the body as the application's code and fails unless no exception reached the root finish.
   */
  def check(body: => Unit): Unit = {
    new HabaneroRunner {
      override def executeCode(mainArgs: Array[String]): Unit = body
      initializeAppReference()
    }
    assertEquals(0, hj.lang.Runtime.mainEntryWithRetCode(HabaneroAppHelper.createCustomArgs(Array())))
  }

  /**
   * Runs the body with hj.places set to the given number of places.
   */
  def withPlaces(places: Int)(body: => Unit): Unit = {
    System.setProperty("hj.places", places.toString)
    try check(body) finally System.clearProperty("hj.places")
  }

  def runnable(body: => Unit): Runnable = () => body

  def callable[T](body: => T): Callable[T] = () => body
}
