/**
 * Scroll offset of the item detail text; the shop's re-roll list resets it when opened.
 */
public class ItemDetail {
    public static int scroll;
}
