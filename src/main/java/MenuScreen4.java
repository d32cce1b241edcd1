public final class MenuScreen4 extends AsyncScreen {

	public MenuScreen4() {
		super(55, 983070);
	}

	public final void onEnter() {
		super.onEnter();
		((GameScreen2)Compression.app.canvasState).shop.mode = 1;
		// Soft key 0 is bound to -84, the code that BoardScreen treats as dismiss.
		if(this.mode == 0) {
			this.rightSlider.setState(0, -84);
			this.leftSlider.setState(-1, 0);
			CString title = (CString) this.resource.asset.nextValue(2);
			((MenuScreen3)this.currentAction).attach(this, this.content, title);
			this.currentAction.suspend();
		}
	}

	public final void buildContent(StateMachine machine) {
		SortedItemList list = ((GameScreen2)Compression.app.canvasState).secondaryList;
		// A machine that is still running is cancelled with state 2 before the secondary list is attached.
		if(!machine.isFinished()) {
			machine.state = 2;
			machine.cancel();
		}
		machine.mode = 0;
		machine.items = list;
	}

	public final void onReady() {
		SortedItemList secondary = ((GameScreen2)Compression.app.canvasState).secondaryList;
		SortedItemList primary = ((GameScreen2)Compression.app.canvasState).primaryList;
		// Remove every entry of the primary list from the secondary list.
		if(!secondary.items.isEmpty() && primary.items.size() > 0) {
			int count = primary.items.size();

			for(int index = 0; index < count; ++index) {
				int id = ((TextSpan)primary.items.elementAt(index)).primaryIndex;
				if(secondary.indexOfId(id) != -1) {
					secondary.removeById(id);
				}
			}
		}

		int next = 47;
		if(secondary.items.size() > 0) {
			next = 53;
		}

		// 47 is this screen's own command: with nothing new to list it stays, its box closed, as the
		// empty catalogue that its right soft key (-84) leaves; 53 opens the browser.
		if(next == 47) {
			this.currentAction.open();
		} else {
			((GameScreen2)Compression.app.canvasState).inputs.dispatchCommand(next);
		}
	}

	public final BattleScreen2 createAction() {
		return new MenuScreen3(425997);
	}

	public final void onDone() { ((GameScreen2)Compression.app.canvasState).inputs.dispatchCommand(60); }

}
