/*
 * Turns editor action commands into file operations: new document, open from disk or from a
 * repository, save, save as, save back to a repository, and publish. createListener builds one
 * handler that holds the editor handle and context. The returned listener dispatches on the
 * event's action command and marks each command it recognises as handled. Commands that replace
 * the document first offer to save unsaved changes, and a "yes" answer only lets them go ahead
 * when saveFile returns true. The save, upload and open paths all read and update the shared
 * context's file path, repository, charset and modified flag.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.FileDialogs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public final class FileCommandHandler {

    private static final Log log = LogFactory.getLog(FileCommandHandler.class);

    /**
     * Package-visible because OpenCallback reads both fields directly when it loads an opened
     * file.
     */
    final EditorPaneHandle editor;
    final EditorContext context;

    /**
     * Only createListener makes instances, so each listener owns exactly one handler.
     */
    private FileCommandHandler(EditorPaneHandle editor, EditorContext context2) {
        this.editor = editor;
        this.context = context2;
    }

    /**
     * The handler and text pane are captured once, so every event this listener receives acts on
     * the same editor and context.
     */
    public static EventListener createListener(final EditorPaneHandle editor, EditorContext context) {
        var actions = new FileCommandHandler(editor, context);
        final var pane = editor.getTextPane();
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent event) {
                int actionCommand;
                // save
                if ((actionCommand = event.getActionCommand()) == 80) {
                    // The boolean from saveFile is not used here; focus goes back to the text pane
                    // whether or not the save succeeded.
                    actions.saveFile();
                    pane.requestFocus();
                    event.setHandled(true);
                // save as
                } else if (actionCommand == 81) {
                    // 219 is passed on as the message id that chooseAndSave shows in its file
                    // chooser.
                    actions.chooseAndSave(219);
                    pane.requestFocus();
                    event.setHandled(true);
                // new document, after offering to save pending changes
                } else if (event.getActionCommand() == 79) {
                    // The || short-circuits, so an unmodified document skips the dialog. Cancel,
                    // or any other result such as closing the dialog, stops. No goes ahead without
                    // saving. Yes goes ahead only if saveFile returns true. For example, with a
                    // modified, never-saved document, Yes leads to the save-as chooser; cancelling
                    // it makes chooseAndSave return false, so reset is not called.
                    if (!context.isModified() || switch (
                        JOptionPane.showConfirmDialog(
                            actions.editor.getPane(), 
                            Messages.getMessage(57), 
                            Messages.getMessage(218), 
                            JOptionPane.YES_NO_CANCEL_OPTION, 
                            JOptionPane.QUESTION_MESSAGE
                        )) {
                            case JOptionPane.CANCEL_OPTION ->false;
                            case    JOptionPane.NO_OPTION -> true;
                            case    JOptionPane.YES_OPTION -> actions.saveFile();
                            default -> false;
                        }
                    ) {
                        editor.reset();
                    }

                    pane.requestFocus();
                    event.setHandled(true);
                // open a local file
                } else if (event.getActionCommand() == 78) {
                    if (!context.isModified() || switch (
                        JOptionPane.showConfirmDialog(
                            actions.editor.getPane(), 
                            Messages.getMessage(57), 
                            Messages.getMessage(218), 
                            JOptionPane.YES_NO_CANCEL_OPTION, 
                            JOptionPane.QUESTION_MESSAGE
                        )) {
                            case JOptionPane.CANCEL_OPTION ->false;
                            case    JOptionPane.NO_OPTION -> true;
                            case    JOptionPane.YES_OPTION -> actions.saveFile();
                            default -> false;
                        }
                    ) {
                        // The file is not loaded here; OpenCallback receives the selection,
                        // replaces the content and records the path.
                        FileDialogs.open(actions.editor.getPane(), new OpenCallback(actions));
                    }
                    pane.requestFocus();
                    event.setHandled(true);
                // open a file from a repository
                } else if (event.getActionCommand() == 192) {
                    if (!context.isModified()||switch (
                        JOptionPane.showConfirmDialog(
                            actions.editor.getPane(), 
                            Messages.getMessage(57), 
                            Messages.getMessage(218), 
                            JOptionPane.YES_NO_CANCEL_OPTION, 
                            JOptionPane.QUESTION_MESSAGE
                        )) {
                            case JOptionPane.CANCEL_OPTION ->false;
                            case    JOptionPane.NO_OPTION -> true;
                            case    JOptionPane.YES_OPTION -> actions.saveFile();
                            default -> false;
                        }
                    ) {try {
                            RepositoryDialog dialog;
                            String xmlString;
                            // createRepositoryDialog(true) shows the dialog before returning, so
                            // the selection is read straight away; a null selection ends the
                            // branch without any change.
                            String file = (dialog = actions.createRepositoryDialog(true)).getSelection();
                            Repository repository = dialog.getSelectedRepository();
                            if (file != null) {
                                // A selection with no ':' is treated as relative and passed
                                // together with the context's base URL to UrlResolver.resolveUrl.
                                if (file.indexOf(':')<0) {
                                    file = UrlResolver.resolveUrl(
                                        String.valueOf(context.getBaseUrl()), 
                                        file
                                    );
                                }
                                file=UrlResolver.resolveUrl(
                                    file, 
                                    CharsetConstants.DEFAULT_CHARSET
                                );
                                XmlSource httpClientManager;
                                // A null string means the fetch failed; the error dialog then
                                // reports the client's response status, and the current document
                                // is left in place.
                                if ((xmlString = (httpClientManager = new HttpClientManager())
                                    .getXMLString(
                                        new URL(file))) 
                                    != null) {
                                    // After the content is replaced, the path and repository are
                                    // recorded, so a later saveFile sees the repository and sends
                                    // the document back through command 190.
                                    editor.reset();
                                    editor.insertHtml(xmlString);
                                    context.setFilePath(
                                        UrlResolver.toUri(
                                            file, 
                                            CharsetConstants.DEFAULT_CHARSET
                                        )
                                    );
                                    context.setRepository(
                                        repository);
                                } else {
                                    JOptionPane.showMessageDialog(
                                        editor.getPane(), 
                                        Messages.getMessage(
                                            1099, 
                                            httpClientManager.getResponseStatus()
                                        ), 
                                        Messages.getMessage(68), 
                                        JOptionPane.ERROR_MESSAGE
                                    );
                                }
                            }
                        } catch (Exception e) {
                            log.error(
                                "Failed to open file from repository.",
                                e
                            );
                        }
                    }
                    event.setHandled(true);
                // save back to the repository the document came from
                } else if (event.getActionCommand() == 190) {
                    Repository repository;
                    final var filePath = context.getFilePath();
                    // With no recorded repository, the save becomes a publish, which asks for a
                    // destination instead.
                    if ((repository = context.getRepository()) == null) {
                        actions.publish();
                    } else {
                        TextInputDialog nameInputDialog;
                        (nameInputDialog = 
                            new TextInputDialog(
                                JOptionPane.getFrameForComponent(
                                    editor.getPane()
                                )
                            )
                        ).setVisible(true);
                        String fileLocation;
                        // A null text ends the command without uploading; otherwise the entered
                        // text goes to uploadFile as its contextName argument.
                        if ((fileLocation = 
                            nameInputDialog.getText()
                        ) != null) {
                         // The recorded path is split at its last '/': "/site/docs/page.html"
                         // gives subDir "/site/docs" and fileName "page.html".
                         var fileName
                                = filePath.substring(
                                    filePath.lastIndexOf(
                                        '/'
                                    )+1
                                );
                         var subDir
                                =filePath.substring(
                                    0,
                                    filePath.lastIndexOf(
                                        '/'));
                            actions.uploadFile(
                                repository, 
                                subDir, 
                                fileName, 
                                fileLocation
                            );
                        }
                    }
                    event.setHandled(true);
                // publish to a chosen repository
                } else if (event.getActionCommand() 
                    == 191) {
                    actions.publish();
                    event.setHandled(true);
                }
            }
        };
    }
    
    /**
     * Returns true only when the document was written and its modified flag cleared. A document
     * tied to a repository is handed to command 190. A document with no path goes through
     * chooseAndSave, which sets a path and calls back into this method. Any other document is
     * written to its recorded path.
     */
    private boolean saveFile() {
        // A document from a repository goes back to it, as File > Save to Server does.
        if (context.getRepository() != null) {
            context.eventBroadcaster.broadcastEvent(EventFactory.create(190));
            // The result is the modified flag as it stands after the broadcast returns; uploadFile
            // clears that flag only when the upload succeeds.
            return !context.isModified();
        }
        if (context.getFilePath() == null) {
            // chooseAndSave sets the path before it calls saveFile again, so the second call
            // reaches the write below rather than coming back here.
            return chooseAndSave(218);
        }

        try {
            OutputStreamWriter outputStreamWriter;
            var doc = context.getDocument().getText();
            // Without a charset, OutputStreamWriter uses the platform's default encoding.
            if (context.getCharset() == null) {
                outputStreamWriter = 
                    new OutputStreamWriter(
                        new FileOutputStream(
                            context.getFilePath()
                        )
                    );
            } else {
                outputStreamWriter
                = new OutputStreamWriter(
                    new FileOutputStream(context.getFilePath()),
                    context.getCharset()
                );
            }
            // The finally block closes the writer even when write throws; the IOException still
            // reaches the catch below. The modified flag is only cleared after close succeeds.
            try {
                outputStreamWriter.write(doc, 0, doc.length());
            } finally {
                outputStreamWriter.close();
            }
            context.setModified(false);
            return true;
        } catch (IOException e) {
            log.error("Unable to save file", e);
            JOptionPane.showMessageDialog(
                editor.getPane(), 
                e.getMessage(), 
                Messages.getMessage(68), 
                JOptionPane.ERROR_MESSAGE
            );

            return false;
        } catch (Exception ex) {
            log.error("Unable to save file", ex);
            JOptionPane.showMessageDialog(
                editor.getPane(), 
                Messages.getMessage(20), 
                Messages.getMessage(68), 
                JOptionPane.ERROR_MESSAGE
            );

            return false;
        }
    }

    /**
     * Loops until the user picks a path that does not exist yet or agrees to overwrite it.
     * Cancelling the chooser returns false and leaves the context's path unchanged.
     */
    private boolean chooseAndSave(int messageId) {
        File file;
        String filePath;
        do {
            if ((
                file = FileChoosers.chooseFile(
                    editor.getPane(), 
                    Messages.getMessage(messageId), 
                    new HtmlFileFilter(), 
                    "save"
                )) == null) {
                return false;
            }

            filePath = file.toString();
            // A path with no '.' gets ".html", so "/docs/report" becomes "/docs/report.html". The
            // test looks at the whole path, so "/my.docs/report" stays as it is.
            if (filePath.indexOf('.') == -1) {
                filePath = filePath + ".html";
            }
            file = new File(filePath);
        } while (file.exists()
                && JOptionPane.showConfirmDialog(
                        editor.getPane(),
                        Messages.getMessage(
                            243, 
                            file.getName()
                        ),
                       Messages.getMessage(218), 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE
                ) == JOptionPane.NO_OPTION
        );

        // The path is stored before saving, so it stays set even if saveFile then fails.
        context.setFilePath(filePath);
        return saveFile();
    }

    /**
     * Asks for a repository destination and uploads the current document there. A null selection
     * is only logged. The dialog's getWidthValue result is used as the file name, getting ".html"
     * when it has no '.' (for example "index" becomes "index.html"), and getHeightValue is passed
     * as contextName.
     */
    private void publish() {
        RepositoryDialog dialog = createRepositoryDialog(false);
        String selection;
        if ((selection = dialog.getSelection()) == null) {
            log.debug("URL was null.");
        } else {
            String selectedName = dialog.getWidthValue();
            if (selectedName.indexOf('.') < 0) {
                selectedName = selectedName + ".html";
            }
            uploadFile(
                dialog.getSelectedRepository(), 
                selection, 
                selectedName, 
                dialog.getHeightValue()
            );
        }
    }

    /**
     * Loads the "webdav" repositories from the context's config and base URL, adds each one to the
     * dialog, and shows the dialog at the directory of the current path. Callers read the
     * selection from the returned dialog right away.
     */
    private RepositoryDialog createRepositoryDialog(boolean browse) {
        var dialog=new RepositoryDialog(
            JOptionPane.getFrameForComponent(
            editor.getPane()), browse
        );
        for (Repository repository: 
            MediaConfigLoader.loadRepositories(
                context.getConfig(), 
                "webdav", 
                context.getBaseUrl()
            )
        ) {
            dialog.selectRepository(repository);
        }
        String path;
        // "/site/docs/page.html" opens at "/site/docs". A path with no '/' is passed unchanged,
        // and no path is passed as null.
        if (((path=context.getFilePath())!=null) 
            && (path.indexOf('/') >= 0)) {
                path= path.substring(0, path.lastIndexOf('/'));
        }

        dialog.showFor(path);
        return dialog;
    }

    /**
     * Uploads the current text to the repository's host and port, sending the default settings'
     * cookies as a name-to-value map. The bytes use the context charset, or the platform default
     * when it is null. Only an uploader result of 1 counts as success: the context then records
     * the new path and repository and clears the modified flag. Any other result throws with the
     * uploader's error message. Every failure, including earlier ones, is logged and shown as a
     * fixed error dialog, and the context is left unchanged.
     */
    private void uploadFile(Repository repositoryInfo, String location, String fileName, String contextName) {
        try {
            var host=repositoryInfo.getUrl().getHost();
            // URL.getPort returns -1 when the repository URL names no port.
            var port=repositoryInfo.getUrl().getPort();
            Map cookies = new HashMap<>();
            for (var cookie :Defaults.SETTINGS.get().getCookies()) {
                cookies.put(cookie.getName(),cookie.getValueString());
            }
            var uploader=new WebFileUploader(cookies,host,port);
            var data = new ByteArrayInputStream(
                context.getCharset() == null
                    ? context.getDocument().getText().getBytes()
                    : context.getDocument().getText().getBytes(context.getCharset())
            );
            String remotePath;
            if (location.startsWith(repositoryInfo.getUrl().toString())) {
                remotePath= location.substring(
                    repositoryInfo.getUrl().toString().length()
                );
            } else {
                remotePath= location;
            }
            if (uploader.upload(
                data, fileName, remotePath, contextName)
                == 1) {
                context.setFilePath(
                    UrlResolver.toUri(
                        remotePath+'/'+fileName, 
                        CharsetConstants.DEFAULT_CHARSET
                    )
                );
                context.setRepository(repositoryInfo);
                context.setModified(false);
            } else {
                throw new Exception(uploader.errorMessage);
            }
        } catch (Exception e) {
            log.error("Failed to upload file.", e);
            JOptionPane.showMessageDialog(editor.getPane(), 
                Messages.getMessage(1114),
                Messages.getMessage(68), 
                JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
