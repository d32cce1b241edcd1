/*
 * Runs the MIDlet lifecycle and the main loop: the first resume builds the shared app state and
 * starts a game thread whose run loop does its work under Compression.lock. Lifecycle callbacks
 * and postEvent hand input, pause, resume, repaint and exit requests to that loop as packed
 * entries in a small bounded queue. Each pass drains the queue, then, when not paused, advances
 * the scene by elapsed time without paused spans, drives key repeat, repaints dirty areas and
 * resolves pending loads in order. Pausing is two-step: postEvent sets pausing and mutes at once,
 * and the queued event later marks the scene paused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Implements Runnable so the game thread created in resume runs this object's run loop.
 */
public class shs11
  extends MIDlet
  implements Runnable
{
  private long startTime = System.currentTimeMillis();
  /**
   * -1 means no pause is being timed; otherwise the clock time the current pause began.
   */
  private long pauseStart = -1L;
  /**
   * Up to 8 packed events, oldest at index 0, read and written only while holding this array's
   * lock.
   */
  private long[] eventQueue = new long[8];
  private int queueSize;
  private volatile boolean paused;
  /**
   * True until run has shown the canvas, so pause posts nothing during start-up.
   */
  private boolean starting;
  private volatile boolean pausing;
  /**
   * Mute state saved when a pause is posted, restored when the resume event is handled.
   */
  private boolean wasMuted;
  /**
   * Only set on a resume event; drives the forced redraws of the first 2000 ms.
   */
  private long lastInput = System.currentTimeMillis();
  public volatile boolean finished;
  public boolean ready;
  public boolean needsRestart;
  private Thread gameThread;
  
  public shs11()
  {
    Thread thread = Thread.currentThread();
    // Compression.workers has no bound check here; each thread started adds one slot.
    Compression.workers[Compression.workerCount] = thread;
    Compression.workerCount++;
    starting = true;
    Compression.activeMidlet = this;
    Compression.midlet = this;
  }
  
  public void startApp()
  {
    resume();
  }
  
  public final void resume()
  {
    if (pauseStart != -1L)
    {
      // Shifts the start by the pause length so elapsed time skips it: start 1000, paused at 5000,
      // resumed at 8000 gives start 4000, and elapsed stays 4000.
      startTime += System.currentTimeMillis() - pauseStart;
      pauseStart = -1L;
    }
    // The first call builds the app state and threads and returns, so no resume event is posted
    // then.
    if ((gameThread == null) && (starting))
    {
      gameThread = new Thread(this);
      Compression.workers[Compression.workerCount] = gameThread;
      Compression.workerCount++;
      Compression.app = new ScreenState();
      int[] dims = new int[3];
      dims[0] = 240;
      dims[1] = 320;
      dims[2] = 24;
      Compression.overlay = new ClippedPainter(dims);
      Compression.mainScreen = new GameScreen2();
      Compression.getWorkspace().thread = new Thread(Compression.getWorkspace());
      Thread poolThread = Compression.getWorkspace().thread;
      Compression.workers[Compression.workerCount] = poolThread;
      Compression.workerCount++;
      gameThread.start();
      return;
    }
    // Later calls only post the resume event, and only when a pause is pending or in force.
    if ((pausing) || (paused)) {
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
    // Only the first pause of a run is timed; repeated calls keep the earlier start.
    if (pauseStart == -1L) {
      pauseStart = currentTimeMillis;
    }
    if ((!pausing) && (!paused) && (!starting) && (!finished)) {
      postEvent((short)5, (short)0, (short)0);
    }
  }
  
  public void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    if (!finished)
    {
      finished = true;
      Compression.mainScreen.onExit();
    }
  }
  
  public void run()
  {
    Compression.canvas = new GameCanvas();
    Compression.repaintDue = false;
    Display.getDisplay(this).setCurrent(Compression.canvas);
    // Cleared only once the canvas is current, so a pause before then is not posted.
    starting = false;
    while (!finished)
    {
      long currentTimeMillis = System.currentTimeMillis();
      try
      {
        Thread.sleep(10L);
      }
      catch (Exception e) {}
      synchronized (Compression.lock)
      {
        while (queueSize > 0)
        {
          short type;
          int param;
          synchronized (eventQueue)
          {
            // A pause posted since the loop test may have emptied the queue.
            if (queueSize == 0) {
              break;
            }
            // Each entry packs the type in the top 16 bits and the two values below it
            type = (short)(eventQueue[0] >>> 48);
            // param joins value1 as its high half and value2 as its low half: value1 1, value2 2
            // gives 65538.
            param = (int)((eventQueue[0] & 0xFFFFFFFF0000L) >>> 16);
            if (queueSize > 1) {
              // Shifts the whole fixed array one place; skipped when this was the last entry.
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
              // A press of the action already held is skipped, so holding a key repeats only
              // through the timer below.
              if (Compression.mainScreen.heldKey != gameAction) {
                Compression.mainScreen.handleKey(gameAction, false);
              }
              break;
            }
          case 2: 
            {
              int gameAction = RecordCache.keyToGameAction(param);
              Compression.mainScreen.handleKey(gameAction, true);
              break;
            }
          case 3: 
            if (Compression.mainScreen.heldKey != param) {
              Compression.mainScreen.handleKey(param, false);
            }
            break;
          case 4: 
            Compression.mainScreen.handleKey(param, true);
            break;
          case 5: 
            {
              pausing = false;
              paused = true;
              GameScene gameScene = Compression.app.canvasState;
              if (gameScene.active)
              {
                gameScene.active = false;
                gameScene.invalidate();
                // Releases the held key so it is not left pressed across the pause.
                gameScene.handleKey(gameScene.heldKey, true);
              }
              GameScene pausedScene = Compression.app.canvasState;
              if (!pausedScene.paused)
              {
                pausedScene.paused = true;
                pausedScene.times[1] = System.currentTimeMillis();
                pausedScene.onPause();
              }
              break;
            }
          case 6: 
            lastInput = System.currentTimeMillis();
            if (paused)
            {
              GameScene gameScene = Compression.app.canvasState;
              if (!gameScene.active)
              {
                gameScene.active = true;
                gameScene.invalidate();
              }
              GameScene pausedScene = Compression.app.canvasState;
              if (pausedScene.paused)
              {
                pausedScene.paused = false;
                // Adds the paused span to times[0]: paused at 10000, resumed at 13000 adds 3000.
                pausedScene.times[0] += System.currentTimeMillis() - pausedScene.times[1];
                pausedScene.times[1] = 0L;
                pausedScene.onResume();
              }
              RecordCache.getAudioController();
              boolean stayMuted = wasMuted;
              RecordCache.getAudioController().muted = stayMuted;
              // Restores the mute state from before the pause; if it was muted, audio is paused
              // again.
              if (stayMuted) {
                RecordCache.getAudioController().pauseAll();
              }
              try
              {
                Thread.sleep(1L);
              }
              catch (InterruptedException e) {}
              paused = false;
              ready = true;
            }
            break;
          case 7: 
            Compression.repaintDue = true;
            Compression.app.canvasState.invalidate();
            break;
          case 8: 
            Compression.exitApp();
            break;
          default: 
            break;
          }
        }
      }
      if (paused)
      {
        // Only checked while paused and the canvas is shown; resume then posts the resume event
        // handled on the next pass.
        if ((needsRestart) && (Compression.canvas.isShown()))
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
        synchronized (Compression.lock)
        {
          GameCanvas gameCanvas = Compression.canvas;
          int elapsedTime;
          if (pauseStart == -1L) {
            elapsedTime = (int)(System.currentTimeMillis() - startTime);
          } else {
            // Between pause and its event, elapsed time is frozen at the pause start, so deltaTime
            // is 0.
            elapsedTime = (int)(pauseStart - startTime);
          }
          int currentTime = elapsedTime;
          ScreenState screenState = Compression.app;
          // lastFrameTime is the previous frame's time, so deltaTime is the time since the last
          // update.
          int deltaTime = elapsedTime - gameCanvas.lastFrameTime;
          GameScene gameScene = screenState.canvasState;
          int selectedIndex = gameScene.heldKey;
          int delay = gameScene.delay;
          if (selectedIndex != 0)
          {
            // Key repeat: a new hold sets -350, so the first repeat comes after more than 500 ms,
            // then every time more than 150 ms build up.
            if (delay == Integer.MAX_VALUE)
            {
              delay = -350;
            }
            else if ((delay += deltaTime) > 150)
            {
              int type = selectedIndex;
              if (gameScene.keyMap[selectedIndex] != 0) {
                type = gameScene.keyMap[selectedIndex];
              }
              // Posts -119 with the key's mapped value when keyMap has a non-zero entry, else the
              // key itself.
              gameScene.owner.post(gameScene.owner, -119, type);
              delay = 0;
            }
          }
          gameScene.delay = delay;
          gameScene.queue.onTick(elapsedTime, deltaTime);
          gameCanvas.lastFrameTime = currentTime;
          Compression.repaintDue = true;
        }
        if (finished) {
          return;
        }
        // For 2000 ms after a resume every frame is invalidated and marked for repaint.
        if (currentTimeMillis - lastInput < 2000L)
        {
          Compression.repaintDue = true;
          Compression.app.canvasState.invalidate();
        }
        if (Compression.repaintDue)
        {
          boolean hasChanges;
          // Repaints only when the overlay holds at least one dirty rectangle.
          if (Compression.overlay.rectCount > 0) {
            hasChanges = true;
          } else {
            hasChanges = false;
          }
          if (hasChanges)
          {
            Compression.canvas.repaint();
            try
            {
              Compression.canvas.serviceRepaints();
            }
            catch (Exception e) {}
          }
        }
        synchronized (Compression.lock)
        {
          Vector pendingLoads = Compression.app.pending;
          // Loads resolve in queue order; the first incomplete one stops the loop, so later ones
          // wait and it is resolved again next pass.
          while (!pendingLoads.isEmpty())
          {
            ObjectReader obj = (ObjectReader)pendingLoads.elementAt(0);
            obj.resolve();
            if (!obj.isComplete())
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
      if (Compression.workspace == null) {
        return;
      }
      // Waits for the workspace thread so run ends only after it does.
      Compression.workspace.thread.join();
    }
    catch (InterruptedException e) {}
  }
  
  public final void postEvent(short type, short value1, short value2)
  {
    // While a pause is pending or in force, only event 6 is accepted, so input cannot pile up.
    if ((pausing || paused) && (type != 6)) {
      return;
    }
    switch (type)
    {
    case 5: 
      // Set before the queue is cleared so later input is refused at once.
      pausing = true;
      RecordCache.getAudioController();
      wasMuted = RecordCache.getAudioController().muted;
      RecordCache.getAudioController();
      RecordCache.getAudioController();
      RecordCache.getAudioController().muted = true;
      RecordCache.getAudioController().pauseAll();
      RecordCache.getSoundBank();
      synchronized (eventQueue)
      {
        // Drops all queued input; the pause event itself is then queued alone.
        queueSize = 0;
      }
      break;
    case 6: 
      RecordCache.getAudioController();
      RecordCache.getAudioController();
      // Unmutes as the resume event is posted; run reapplies the saved state when it handles it.
      RecordCache.getAudioController().muted = false;
      break;
    default: 
      break;
    }
    boolean canQueue = true;
    synchronized (eventQueue)
    {
      // Input type 1 is refused at 5 queued, other types at 6, leaving room for pause and resume
      // up to 8: with 5 queued, type 1 is dropped but type 3 is kept.
      switch (type)
      {
      case 1: 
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
        // Masks keep a negative short's sign bits out of the fields above it; the low 16 bits stay
        // zero.
        eventQueue[(queueSize++)] = ((long)type << 48 | (long)value1 << 32 & 0xFFFF00000000L | (long)value2 << 16 & 0xFFFF0000L);
      }
    }
  }
}
