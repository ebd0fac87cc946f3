package edu.belsara.habanero.example

import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicLong

import edu.belsara.habanero.{HabaneroApp, HabaneroSupportFactory}

/**
 * Prints the sum of the numbers given as arguments, computed with runFinish and runAsync, and the
 * sum of their squares, computed in a runAsync(Callable) future.
 */
object SumExample extends HabaneroApp {

  private val support = HabaneroSupportFactory.getInstance()

  if (args.isEmpty) {
    println("Usage: SumExample <number> [<number> ...]")
  } else {
    val numbers = args.map(_.toLong)
    val sum = new AtomicLong()
    support.runFinish(() => numbers.foreach(number => support.runAsync((() => sum.addAndGet(number)): Runnable)))
    println("Sum: " + sum.get())
    val squares = support.runAsync((() => numbers.map(number => number * number).sum): Callable[Long])
    println("Sum of squares: " + squares.get())
  }
}
