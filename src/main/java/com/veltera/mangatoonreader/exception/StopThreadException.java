package com.veltera.mangatoonreader.exception;

/**
 * Thrown to end a page-loading chain whose chapter is no longer the one being read.
 */
public class StopThreadException extends Exception {
}
