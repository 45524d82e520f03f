package com.lorvoria.apache.commons.logging;

/**
 * The editor's logger: the commons-logging Log under the name the code imports.
 */
public interface Log extends org.apache.commons.logging.Log {
}
