/**
 * Base for a timed board screen; subclasses supply the work for each phase through the abstract
 * hooks. buildLayout loads a grid, a countdown controller, a four-corner score board and an item
 * container from assets into two full-screen layers, and cleanup hands the grid's children back to
 * the same asset. Each onTick first applies delayed score effects from two paired queues, then,
 * while the countdown runs and the battle phase is 1, calls the hook chosen by phase. When the
 * countdown finishes, showResult moves to phase 7, which ranks the score once all items are gone.
 */
public abstract class GameScreen3 extends BaseView {
	/**
	 * 0 before start; 1 to 6 choose the hook onTick calls; 7, set by showResult, waits for items
	 * to empty before ranking.
	 */
	public int phase;
	public GridPanel map;
	public CountdownTimer controller;
	public PanelLayout board;
	public ValueScreen hud;
	public int playMode = 3;
	public TextMeasurer levelData;
	/**
	 * Score deltas, paired by position with the delays in pending. onTick pops one from each queue
	 * together, so entries must be pushed in pairs.
	 */
	public RingBuffer effects;
	public RingBuffer pending;
	private CString levelName;
	public int levelCount;
	public int levelIndex;
	public Container items;
	public Container frontLayer = new Container();
	public Container backLayer = new Container();

	public GameScreen3(int id) {
		super(id);
		phase = 0;
		setPosition((short) 0, (short) 0);
		setSize((short) 240, (short) 304);
		// Hidden until loaded and laid out: the battle screen loads only hidden views.
		setVisible(false);
		frontLayer.setParent(this);
		backLayer.setParent(this);
		
		frontLayer.setSize(width, height);
		backLayer.setSize(width, height);
		frontLayer.clipping = true;
		
		effects = new RingBuffer(10);
		pending = new RingBuffer(10);
	}

	public void start() {
		// A screen with a HUD takes it from the view pool once and keeps it across restarts.
		// Otherwise the left slider is reset and the keys switch to mode 2.
		if (needsHud()) {
			if (hud == null) {
				hud = (ValueScreen) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(9, 425997, 69, 0);
				RecordCache.getStageView().battle.phase = 0;
			}
		} else {
			RecordCache.getStageView().battle.leftSlider.setState(-1, 0);
			((GameScreen2) Compression.app.canvasState).keyLayout.setMode(2);
		}

		levelIndex = 0;
		// Phase 1 makes the next active tick call resume.
		phase = 1;
	}

	public void suspend() {
		super.suspend();
		setVisible(true);
	}

	public void dispose() {
		frontLayer.setParent(null);
		backLayer.setParent(null);
		
		// Null out collections
		if (effects != null) {
			effects = null;
		}
		if (pending != null) {
			pending = null;
		}
		if (frontLayer != null) {
			frontLayer = null;
		}
		if (backLayer != null) {
			backLayer = null;
		}
		
		super.dispose();
	}

	public void onTick(int time, int delta) {
		super.onTick(time, delta);
		// Each pending entry is popped and either pushed back with delta subtracted or, once it
		// goes negative, applied with its matching effects entry; pushing back keeps the queue
		// order.
		if (pending.size > 0) {
			int remaining = 0;
			int index = 0;
			// Entries applied in this pass leave the queue, so the pass counts the entries it began with.
			int count = pending.size;

			while (true) {
				if (index >= count) {
					break;
				}

				// Each tick lowers a pending value by delta, and the effect fires only once the
				// value is below zero. A delay of 200 with ticks of 100 is pushed back as 100,
				// then as 0, and is applied on the third tick.
				if ((remaining = pending.pop() - delta) >= 0) {
					pending.push(remaining);
				} else {
					PanelLayout board = this.board;
					board.score = effects.pop() + board.score;
					board.scoreBoard.setText(new CString(board.score), true);
					// Each corner panel stands for one quarter of maxScore: it appears half-size
					// at the middle of its quarter and full 28 by 28 at the end. With maxScore
					// 400, upper left is half at 50 and full at 100, upper right at 150 and 200,
					// lower left at 250 and 300, and lower right at 350 and 400.
					int quarter = board.maxScore / 4;
					int part;
					if (board.score > 0) {
						part = board.maxScore / 4;
						FrameSprite upperLeftSprite = (FrameSprite) board.upperLeft.getChild(0);
						if (board.score >= part) {
							board.upperLeft.setSize((short) 28, (short) 28);
						} else if (board.score >= part / 2) {
							if (!board.upperLeft.visible) {
								board.upperLeft.setVisible(true);
							}

							board.upperLeft.setSize((short) 28, (short) 14);
						}

						upperLeftSprite.setPosition((short) -28, (short) 0);
					}

					if (board.score > quarter) {
						part = board.maxScore / 4;
						Drag upperRightSprite = (FrameSprite) board.upperRight.getChild(0);
						if (board.score >= part << 1) {
							// Where a panel is moved, its child sprite gets the negative of the
							// panel's new position, so the picture stays fixed on the board while
							// the panel grows over it.
							board.upperRight.setPosition((short) 28, (short) 28);
							board.upperRight.setSize((short) 28, (short) 28);
							upperRightSprite.setPosition((short) -28, (short) -28);
						} else if (board.score >= part + part / 2 && !board.upperRight.visible) {
							board.upperRight.setVisible(true);
							board.upperRight.setPosition((short) 42, (short) 28);
							board.upperRight.setSize((short) 14, (short) 28);
							upperRightSprite.setPosition((short) -42, (short) -28);
						}
					}

					if (board.score > quarter << 1) {
						part = board.maxScore / 4;
						FrameSprite lowerLeftSprite = (FrameSprite) board.lowerLeft.getChild(0);
						if (board.score >= part * 3) {
							board.lowerLeft.setPosition((short) 0, (short) 28);
							board.lowerLeft.setSize((short) 28, (short) 28);
							lowerLeftSprite.setPosition((short) 0, (short) -28);
						} else if (board.score >= part * 3 - part / 2 && !board.lowerLeft.visible) {
							board.lowerLeft.setVisible(true);
							board.lowerLeft.setPosition((short) 0, (short) 42);
							board.lowerLeft.setSize((short) 28, (short) 14);
							lowerLeftSprite.setPosition((short) 0, (short) -42);
						}
					}

					if (board.score > quarter * 3) {
						part = board.maxScore / 4;
						FrameSprite lowerRightSprite = (FrameSprite) board.lowerRight.getChild(0);
						if (board.score >= board.maxScore) {
							board.lowerRight.setPosition((short) 0, (short) 0);
							board.lowerRight.setSize((short) 28, (short) 28);
							lowerRightSprite.setPosition((short) 0, (short) 0);
						} else if (board.score >= board.maxScore - part / 2 && !board.lowerRight.visible) {
							board.lowerRight.setVisible(true);
							board.lowerRight.setPosition((short) 0, (short) 14);
							board.lowerRight.setSize((short) 28, (short) 14);
							lowerRightSprite.setPosition((short) 0, (short) -14);
						}
					}

					// Each applied effect detaches one chart from items; phase 7 waits until items
					// is empty.
					ChartPanel chart = (ChartPanel) items.getChild(0);
					chart.onDetach();
					chart.setParent(null);
				}

				++index;
			}
		}

		// Hooks run only while the battle phase is 1, and showResult sets it to 0. Once the
		// countdown ends outside phase 7, the result is shown as soon as no view of type 16 is
		// active.
		if (!controller.isFinished() || phase == 7) {
			boolean active = RecordCache.getStageView().battle.phase == 1;
			if (active) {
				switch (phase) {
				case 1:
					resume();
					break;
				case 2:
					advance(delta);
					break;
				case 3:
					pause();
					break;
				case 4:
					handleAction(delta);
					break;
				case 5:
					idle(time, delta);
					break;
				case 6:
					handleInput(delta);
					break;
				case 7:
					if (items.getChildCount() <= 0) {
						active = RecordCache.getStageView().battle.phase == 1;
						if (active && RecordCache.getPanel().findActive(16) == null) {
							// rank from the share of the target score reached
							int rank = 0;
							PanelLayout board = this.board;
							// Computes in quarters. A score of 392 out of 400 gives 392 * 1600 /
							// 1600 = 392; the shifts then clear the low two bits and divide by 4,
							// giving 98 and rank 2. A score of 300 gives 75, which stays rank 0
							// because rank 1 needs more than 75.
							int percent = (int) (((long) (board.score * 100 << 2) << 2) / (long) (board.maxScore << 2));
							percent = percent >> 2 << 2 >> 2;
							if (percent >= 98) {
								rank = 2;
							} else if (percent > 75) {
								rank = 1;
							}

							map.clearAll();
							this.board.resetPanels();
							controller.resetDisplay();
							RecordCache.getLayout().complete(rank);
						}
					}
					break;
				default:
					break;
				}
			}
		} else if (RecordCache.getPanel().findActive(16) == null) {
			map.clearAll();
			((GameScreen2) Compression.app.canvasState).keyLayout.setMode(1);
			showResult();
		}

	}

	/**
	 * Stops the battle panel's current view and lets an active type 9 screen lay out its boxes. It
	 * then shows an upper-cased copy of the level name through a countdown actor with 3000
	 * remaining; working on the copy leaves levelName unchanged.
	 */
	public void showResult() {
		SoundPlayer3 sound = ((GameScreen2) Compression.app.canvasState).sound;
		sound.playSound(11);
		BattleScreen2 screen = (BattleScreen2) RecordCache.getPanel().findActive(9);
		ViewBuilder panel = RecordCache.getStageView().battle.panel;
		panel.activeView = null;
		panel.pendingView = null;
		panel.savedKey = -1;
		panel.busy = false;
        if (screen != null) {
            screen.layoutBoxes();
            screen.phase = 3;
        }

		BattleScreen battle = RecordCache.getStageView().battle;
		CountdownActor actor;
        (actor = (CountdownActor) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(16, 425997, 0, 0)).setParent(backLayer);
        TextMeasurer texture = actor.loadFont(1);
        CString title = new CString(levelName);
        title.toUpperCase();
        actor.effect = RecordCache.newCell(title, texture, actor.frameGroup, false, (byte) 1, (short) 226);
        actor.remaining = 3000;
        battle.phase = 0;
		phase = 7;
		reset();
	}

	public void buildLayout() {
		this.map = new GridPanel();
		controller = new CountdownTimer();
		this.board = new PanelLayout();
		AssetHandle handle;
		// The grid takes over the children and bounds of container 0 from asset 360459, and
		// cleanup reloads the same asset to give the children back. Values 6 to 14 become the nine
		// cells, and values 1 to 4 become the four frames.
		ObjectReader reader = (handle = Compression.getPanel().load(360459, (short) 11, 0)).asset;
		GridPanel grid = this.map;
		Container source = (Container) reader.nextValue(0);
		grid.setBounds(source.x, source.y, source.width, source.height);
		grid.clipping = true;

        while (source.getChildCount() > 0) {
            // Index 0 is taken each time, relying on setParent to move the child out of source
            // until source is empty.
            source.getChild(0).setParent(grid);
        }

        for (int i = 0; i < 9; i++) {
            Container cell = (Container) reader.nextValue(i + 6);
            grid.cells[i] = cell;
        }

        grid.idleFrame = (SpriteFrame) reader.nextValue(1);
        grid.pendingFrame = (SpriteFrame) reader.nextValue(2);
        grid.warnFrame = (SpriteFrame) reader.nextValue(3);
        grid.alarmFrame = (SpriteFrame) reader.nextValue(4);
		this.map.clearAll();
		this.map.setPosition(this.map.x, getLevelId());
		RecordCache.releaseHolder(handle);
		controller.onEnter();
		reader = RecordCache.getLayout().sound.asset;
		PanelLayout board;
		(board = this.board).upperLeft = (Container) reader.nextValue(5);
		board.upperRight = (Container) reader.nextValue(6);
		board.lowerLeft = (Container) reader.nextValue(7);
		board.lowerRight = (Container) reader.nextValue(8);
		board.scoreBoard = (Cell) reader.nextValue(2);
		Drag frameBox = (Container) reader.nextValue(3);
		board.setBounds(frameBox.x, frameBox.y, frameBox.width, frameBox.height);
		frameBox.setPosition((short) 0, (short) 0);
		frameBox.setParent(board);
		this.map.setParent(frontLayer);
		controller.setParent(frontLayer);
		this.board.setParent(frontLayer);
		// Items live under the battle's unitB, not under this screen's layers.
		items = (Container) reader.nextValue(0);
		items.setParent(RecordCache.getStageView().battle.unitB);
		AssetHandle textHandle = Compression.getPanel().load(1212453, (short) 11, 0);
		levelData = (TextMeasurer) textHandle.asset.nextValue(19);
		RecordCache.releaseHolder(textHandle);
		levelName = (CString) reader.nextValue(1);
		super.buildLayout();
	}

	public void reset() {
		controller.onRestart();
	}

	public abstract short getLevelId();

	public abstract void endRound(short index);

	public abstract int getTypeId();

	public abstract boolean needsHud();

	public abstract boolean isTutorialRunning();

	public abstract void advance(int elapsed);

	public abstract void pause();

	public abstract void handleAction(int value);

	public void idle(int time, int delta) {
		// The countdown starts here only on the first level, and only if it is not already
		// running.
		if (levelIndex == 0 && !controller.running) {
			controller.resetDisplay();
			controller.startCountdown();
			board.resetPanels();
		}

	}

	public abstract void handleInput(int key);

	public abstract void resume();

	public void cleanup() {
		if (levelName != null) {
			levelName = null;
		}
		if (levelData != null) {
			levelData = null;
		}
		if (this.board != null) {
			PanelLayout board;
			Drag boardView = board = this.board;
			Drag child = board.getChild(0);
			// Gives the frame box back the position the board took from it in buildLayout, before
			// it leaves the board.
			child.setOffsets(RecordCache.makeShortPair(boardView.x, boardView.y));
			child.setParent(null);
			boardView.setParent(null);
			this.board = null;
		}

		// Runs at most once, since the update clears items.
		for (; items != null; this.items = null) {
			while (items.getChildCount() != 0) {
				ChartPanel chart = (ChartPanel) items.getChild(0);
				chart.onDetach();
				chart.setParent(null);
			}

			items.setParent(null);
		}

		if (controller != null) {
			controller.onExit();
			controller = null;
		}

		if (this.map != null) {
			GridPanel grid;
			(grid = this.map).clearAll();
			AssetHandle handle;
			Container source = (Container) (handle = Compression.getPanel().load(360459, (short) 11, 0)).asset.nextValue(0);

            while (grid.getChildCount() > 0) {
                grid.getChild(0).setParent(source);
            }

            RecordCache.releaseHolder(handle);
			grid.setParent(null);
			grid.cells = null;
			grid.enabled = null;
			this.map = null;
		}

		if (hud != null) {
			hud.cleanup();
			hud = null;
		}

		super.cleanup();
	}
}
