/*
 * Three row actions, each passing plain values instead of the AudioItem itself.
 */
package listeners;

/**
 * What a row of AudioListAdapter reports to its screen.
 */
public interface AudioItemListener {

    void showItemMenu(int itemPosition);

    void onItemPlay(String name, String filePath);

    void onItemClick(String filePath, long duration);
}
