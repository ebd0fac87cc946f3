package edu.belsara.habanero

object HabaneroHelper {

  /**
   * Prints the runtime's version and statistics, as -Dhs.stats=true asks.
   */
  def printRuntimeInfo(): Unit = {
    HabaneroSupportFactory.getInstance().printRuntimeInfo()
  }
}
