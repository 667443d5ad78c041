final class Screen {
    // frees what the last screen left before a level part is loaded
    static void clear() {
        System.gc();
    }
}
