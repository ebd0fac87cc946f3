package edu.belsara.habanero

/**
 * Builds the arguments with which hj.lang.Runtime.mainEntryWithRetCode starts an application.
 */
object HabaneroAppHelper {

  /**
   * @return the main activity's class name, HabaneroRunner.Main, followed by the application's arguments
   */
  def createCustomArgs(mainArgs: Array[String]): Array[String] = {
    classOf[HabaneroRunner.Main].getName +: mainArgs
  }
}
