package com.lorvoria.editlive.custom;

import java.io.File;

/** A plug-in that uploads the document's local files itself, in place of the editor's upload. */
public interface FileUploader {
  /** Uploads the file; the server's response, which names the file's new address. */
  String uploadFile(File file);
}
