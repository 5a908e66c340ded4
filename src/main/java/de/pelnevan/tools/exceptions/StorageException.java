/*
 * A checked exception that carries a message and the underlying cause.
 */
package de.pelnevan.tools.exceptions;

/**
 * A recording could not be moved to another storage path.
 */
public class StorageException extends Exception {

  public StorageException(String message, Throwable cause) {
    super(message, cause);
  }
}
