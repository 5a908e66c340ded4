package views;

/**
 * Listener type that DiagramViewEx takes and hands back; the view calls nothing on it.
 */
public interface DiagramSwipeOutListener {
}
