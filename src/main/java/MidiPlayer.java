/*
 * Wraps one MMAPI Player built from a class resource with a given MIME type. play realizes,
 * prefetches and starts it and sets playing. stop and close clear playing, and close also drops
 * the player, so play does nothing until createPlayer runs again. When looping, the listener
 * restarts the player at end of media, and run rebuilds and replays it.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements Runnable, PlayerListener {

  private Player player;
  private String resourcePath;
  private String mimeType;
  private boolean looping;
  public boolean playing;

  public MidiPlayer(String resourcePath, String mimeType, boolean autoCreate, boolean isLooping) {
    this.mimeType = mimeType;
    this.resourcePath = resourcePath;
    looping = isLooping;
    if (autoCreate)
    {
    	createPlayer();
    }

  }

  // 从资源创建播放器
  public void createPlayer() {
    // On either failure the message is printed and player keeps its previous value.
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), mimeType);
      player.addPlayerListener(this);
    } catch (IOException e) {
      System.out.println(resourcePath + " load error");
    } catch (MediaException e) {
      System.out.println("can't create Audio");
    }
  }

  // 播放过程中的响应
  public void playerUpdate(Player player, String event, Object obj) {
    if (looping && event == PlayerListener.END_OF_MEDIA) {
      try {
        player.start();
      } catch (Exception e) {
        System.out.println("Music Update error");
      }
    }
  }

  // 停止
  public void stop() {
    if (player != null) {
      try {
        player.stop();
        playing = false;
      } catch (MediaException e) {
        System.out.println("can't stop Audio");
      }
    }

  }

  // 播放
  public void play() {

    if (player != null) {
      try {

        player.realize();
        player.prefetch();
        player.start();
        playing = true;
      } catch (MediaException e) {
        System.out.println("Can't play Audio");
      }
    }
  }
  /**
   * Closing first releases the old player before a new one is made from the same resource.
   */
  public void restart()
  {
	  close();
	  System.gc();
	  createPlayer();
	  play();
  }

  // 关闭音乐
  public void close() {
    if (player != null) {
      player.close();
      player = null;
      playing = false;
    }
  }

  /*
   * 重新加载并播放
   */
  public void run() {
    restart();
  }
}
