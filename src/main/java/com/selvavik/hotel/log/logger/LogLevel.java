package com.selvavik.hotel.log.logger;

/**
 * Only two levels exist: log everything or log nothing.
 */
public enum LogLevel {

  /** Log everything */
  FULL,

  /** Log nothing */
  NONE

}
