/**
 * Screen navigation stack.
 * Maintains the stack of active Widget screens.
 */
public final class ScreenStack {
    // Stack max depth: 10 screens
    private static final int MAX_DEPTH = 10;
    
    // Navigation stack — max 10 screens
    public Widget[] screens;
    
    // Current depth
    public int depth;
    
    public ScreenStack() {
        // Fixed at 10 slots.
        this.screens = new Widget[MAX_DEPTH];
    }
    
    /** Peek at top screen */
    public final Widget peek() {
        if (depth > 0) {
            return screens[depth - 1];
        }
        return null;
    }
    
    /** Pop top screen */
    public final void pop() {
        // Popping an empty stack does nothing. The freed slot is nulled so the screen is not kept.
        if (depth > 0) {
            depth--;
            screens[depth] = null;
        }
    }
    
    /**
     * Pop screens until we find one with the given kind.
     * @param targetType The kind of the screen to pop to
     */
    public final void popTo(int targetType) {
        // Always pops at least one screen, even if the top already has the kind. Stops at an empty
        // stack or a matching screen, which stays.
        while (true) {
            pop();
            Widget top = peek();
            if (top == null || top.kind == targetType) break;
        }
    }
}
