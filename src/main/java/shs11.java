import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class shs11
  extends MIDlet
  implements Runnable
{
  /**
   * startTime moves forward by each paused span so elapsed time excludes pauses.
   */
  private long startTime = System.currentTimeMillis();
  private long pauseStart = -1L;
  private long[] eventQueue = new long[8];
  private int queueSize;
  private volatile boolean repaintPending;
  private boolean started;
  private volatile boolean suspended;
  private boolean wasRunning;
  private long lastInput = System.currentTimeMillis();
  public volatile boolean finished;
  public boolean ready;
  public boolean needsRestart;
  private Thread gameThread;
  
  public shs11()
  {
    Thread thread = Thread.currentThread();
    // Globals.workers has no bound check here; each thread started adds one slot.
    Globals.workers[Globals.counter] = thread;
    Globals.counter++;
    started = true;
    Globals.midletInstance = this;
    Globals.midlet = this;
  }
  
  public void startApp()
  {
    resume();
  }
  
  public final void resume()
  {
    if (pauseStart != -1L)
    {
      // Pausing at 1000 and resuming at 1500 moves startTime forward by 500.
      startTime += System.currentTimeMillis() - pauseStart;
      pauseStart = -1L;
    }
    // The game thread and globals are built once; later resumes only queue event 6.
    if ((gameThread == null) && (started))
    {
      gameThread = new Thread(this);
      Globals.workers[Globals.counter] = gameThread;
      Globals.counter++;
      Globals.app = new ScreenState();
      int[] dims = new int[3];
      dims[0] = 240;
      dims[1] = 320;
      dims[2] = 24;
      Globals.screen = new ClippedPainter(dims);
      Globals.gameCanvas = new GameScreen2();
      Globals.getPool().thread = new Thread(Globals.getPool());
      Thread poolThread = Globals.getPool().thread;
      Globals.workers[Globals.counter] = poolThread;
      Globals.counter++;
      gameThread.start();
      return;
    }
    if ((suspended) || (repaintPending)) {
      postEvent((short)6, (short)0, (short)0);
    }
  }
  
  public void pauseApp()
  {
    pause();
  }
  
  public final void pause()
  {
    long currentTimeMillis = System.currentTimeMillis();
    if (pauseStart == -1L) {
      pauseStart = currentTimeMillis;
    }
    // Event 5 is not posted while the thread is still starting or after the app has finished.
    if ((!suspended) && (!repaintPending) && (!started) && (!finished)) {
      postEvent((short)5, (short)0, (short)0);
    }
  }
  
  public void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    if (!finished)
    {
      finished = true;
      Globals.gameCanvas.onCreate();
    }
  }
  
  public void run()
  {
    Globals.resources = new GameCanvas();
    Globals.running = false;
    Display.getDisplay(this).setCurrent(Globals.resources);
    started = false;
    while (!finished)
    {
      long currentTimeMillis = System.currentTimeMillis();
      try
      {
        Thread.sleep(10L);
      }
      catch (Exception e) {}
      synchronized (Globals.lock)
      {
        while (queueSize > 0)
        {
          short type;
          int param;
          synchronized (eventQueue)
          {
            // Each entry packs the type in the top 16 bits and the two values below it
            type = (short)(int)(eventQueue[0] >>> 48);
            // Takes the two 16 bit values as one int: value1 in the high half, value2 in the low.
            param = (int)((eventQueue[0] & 0xFFFFFFFF0000L) >>> 16);
            if (queueSize > 1) {
              // Shifts the queue down one slot; the oldest event is always taken from index 0.
              for (int i = 0; i < 7; i++) {
                eventQueue[i] = eventQueue[(i + 1)];
              }
            }
            queueSize -= 1;
          }
          switch (type)
          {
          case 1: 
            {
              int gameAction = RecordCache.keyToGameAction(param);
              if (Globals.gameCanvas.currentScreen != gameAction) {
                Globals.gameCanvas.setScreen(gameAction, false);
              }
              break;
            }
          case 2: 
            {
              int gameAction = RecordCache.keyToGameAction(param);
              Globals.gameCanvas.setScreen(gameAction, true);
              break;
            }
          case 3: 
            if (Globals.gameCanvas.currentScreen != param) {
              Globals.gameCanvas.setScreen(param, false);
            }
            break;
          case 4: 
            Globals.gameCanvas.setScreen(param, true);
            break;
          case 5: 
            {
              suspended = false;
              repaintPending = true;
              GameScene gameScene = Globals.app.canvasState;
              if (gameScene.active)
              {
                gameScene.active = false;
                gameScene.refresh();
                gameScene.handleKey(gameScene.selectedIndex, true);
              }
              GameScene pausedScene = Globals.app.canvasState;
              if (!pausedScene.paused)
              {
                pausedScene.paused = true;
                pausedScene.times[1] = System.currentTimeMillis();
                pausedScene.onDestroy();
              }
              break;
            }
          case 6: 
            lastInput = System.currentTimeMillis();
            if (repaintPending)
            {
              GameScene gameScene = Globals.app.canvasState;
              if (!gameScene.active)
              {
                gameScene.active = true;
                gameScene.refresh();
              }
              GameScene pausedScene = Globals.app.canvasState;
              if (pausedScene.paused)
              {
                pausedScene.paused = false;
                pausedScene.times[0] += System.currentTimeMillis() - pausedScene.times[1];
                pausedScene.times[1] = 0L;
                pausedScene.onUpdate();
              }
              RecordCache.getFwCache();
              boolean resumeCache = wasRunning;
              RecordCache.getFwCache().enabled = resumeCache;
              if (resumeCache) {
                RecordCache.getFwCache().start();
              }
              try
              {
                Thread.sleep(1L);
              }
              catch (InterruptedException e) {}
              repaintPending = false;
              ready = true;
            }
            break;
          case 7: 
            Globals.running = true;
            Globals.app.canvasState.refresh();
            break;
          case 8: 
            Globals.exitApp();
            break;
          default: 
            break;
          }
        }
      }
      if (repaintPending)
      {
        if ((needsRestart) && (((Displayable)Globals.resources).isShown()))
        {
          needsRestart = false;
          resume();
        }
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e) {}
      }
      else
      {
        synchronized (Globals.lock)
        {
          GameCanvas gameCanvas = Globals.resources;
          int elapsedTime;
          if (pauseStart == -1L) {
            elapsedTime = (int)(System.currentTimeMillis() - startTime);
          } else {
            elapsedTime = (int)(pauseStart - startTime);
          }
          int currentTime = elapsedTime;
          ScreenState screenState = Globals.app;
          // updateFlags stores the previous frame time, so deltaTime is time since the last
          // update.
          int deltaTime = elapsedTime - gameCanvas.updateFlags;
          GameScene gameScene = screenState.canvasState;
          int selectedIndex = gameScene.selectedIndex;
          int delay = gameScene.delay;
          if (selectedIndex != 0)
          {
            if (delay == Integer.MAX_VALUE)
            {
              // First repeat waits 500 ms, from -350 up past 150; after that a repeat fires every
              // 150 ms.
              delay = -350;
            }
            else if ((delay += deltaTime) > 150)
            {
              int type = selectedIndex;
              if (gameScene.slots[selectedIndex] != 0) {
                type = gameScene.slots[selectedIndex];
              }
              gameScene.owner.dispatch(gameScene.owner, -119, type);
              delay = 0;
            }
          }
          gameScene.delay = delay;
          gameScene.queue.update(elapsedTime, deltaTime);
          gameCanvas.updateFlags = currentTime;
          Globals.running = true;
        }
        if (finished) {
          return;
        }
        // Forces redraws for two seconds after the last resume event.
        if (currentTimeMillis - lastInput < 2000L)
        {
          Globals.running = true;
          Globals.app.canvasState.refresh();
        }
        if (Globals.running)
        {
          boolean hasChanges;
          if (Globals.screen.queued > 0) {
            hasChanges = true;
          } else {
            hasChanges = false;
          }
          if (hasChanges)
          {
            ((Canvas)Globals.resources).repaint();
            try
            {
              ((Canvas)Globals.resources).serviceRepaints();
            }
            catch (Exception e) {}
          }
        }
        synchronized (Globals.lock)
        {
          Vector pendingLoads = Globals.app.pending;
          while (!pendingLoads.isEmpty())
          {
            ObjectReader obj = (ObjectReader)pendingLoads.elementAt(0);
            obj.advance();
            // Loads are handled in order; one that does not resolve stops the loop until the next
            // frame.
            if (!obj.resolve())
            {
              break;
            }
            pendingLoads.removeElement(obj);
          }
        }
      }
    }
    try
    {
      if (Globals.pool == null) {
        return;
      }
      Globals.pool.thread.join();
    }
    catch (InterruptedException e) {}
  }
  
  public final void postEvent(short type, short value1, short value2)
  {
    // While suspended or waiting to resume, only event 6 is accepted, so input cannot pile up.
    if ((suspended || repaintPending) && (type != 6)) {
      return;
    }
    switch (type)
    {
    case 5: 
      suspended = true;
      RecordCache.getFwCache();
      wasRunning = RecordCache.getFwCache().enabled;
      RecordCache.getFwCache();
      RecordCache.getFwCache();
      RecordCache.getFwCache().enabled = true;
      RecordCache.getFwCache().start();
      RecordCache.getEbCache();
      synchronized (eventQueue)
      {
        // Pausing drops any queued events.
        queueSize = 0;
      }
      break;
    case 6: 
      RecordCache.getFwCache();
      RecordCache.getFwCache();
      RecordCache.getFwCache().enabled = false;
      break;
    default: 
      break;
    }
    boolean canQueue = true;
    synchronized (eventQueue)
    {
      switch (type)
      {
      case 1: 
        // Event type 1 gets only five slots, other types six, leaving the last slots for events 5
        // and 6 so a pause or resume can still be queued.
        if (queueSize >= 5) {
          canQueue = false;
        }
        break;
      case 5: 
      case 6: 
        if (queueSize >= 8) {
          canQueue = false;
        }
        break;
      default: 
        if (queueSize >= 6) {
          canQueue = false;
        }
        break;
      }
      if (canQueue) {
        // Type goes in bits 48 to 63, value1 in 32 to 47, value2 in 16 to 31; the masks keep
        // negative values from spilling into other fields.
        eventQueue[(queueSize++)] = ((long)type << 48 | (long)value1 << 32 & 0xFFFF00000000L | (long)value2 << 16 & 0xFFFF0000L);
      }
    }
  }
}
