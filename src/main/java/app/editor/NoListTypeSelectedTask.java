package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/** Runs when the list properties dialog gives no list type: the list is left as it is. */
final class NoListTypeSelectedTask extends SideEffect {
    private static final Log LOG = LogFactory.getLog(NoListTypeSelectedTask.class);

    @Override
    public void runEffect() {
        // Only logged at debug level; nothing else is done.
        LOG.debug("No list type selected; the list is left unchanged.");
    }
}
