package unnamed;

/**
 * Marks a widget whose held keys repeat at once and fast (ItemListView clears AppConfig.slowKeyRepeat for it,
 * which GameCanvas reads as the key-repeat mode).
 */
public interface FastRepeatWidget {
}
