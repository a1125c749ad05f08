package app.chat

// Define a sealed class for different toolbar states
sealed class ToolbarState {
  object ToolbarDefault : ToolbarState()
  object ToolbarHidden : ToolbarState()
  object ToolbarCleared : ToolbarState()
  /**
   * Carries a flag, so one state both shows and hides the bio menu button.
   */
  data class ShowBioMenuButton(val show: Boolean) : ToolbarState()
  data class ToolbarTitleState(val title: String) : ToolbarState()
}
