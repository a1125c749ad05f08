package fragments

import androidx.fragment.app.Fragment
import chat.ToolbarSourceImpl

/**
 * Base of the SDK's screens, shown in CirrusActivity's fragment containers.
 */
open class BaseFragment : Fragment() {

    /**
     * Gives the toolbar back to the screen underneath: a child screen (progress note, zoom,
     * survey) marks it dismissed while it shows its own title.
     */
    protected open fun resetViewState() {
        ToolbarSourceImpl.setDismissed(false)
    }
}
