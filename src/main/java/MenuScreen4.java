public final class MenuScreen4 extends AsyncScreen {

	public MenuScreen4() {
		super(55, 983070);
	}

	public final void onEnter() {
		super.onEnter();
		((GameScreen2)Compression.session.active).shop.state = 1;
		// Soft key 0 is bound to -84, the code that BoardScreen treats as dismiss.
		if(this.mode == 0) {
			this.softKeys.bind(0, -84);
			this.header.select(-1, 0);
			CString title = (CString) this.resources.reader.nextValue(2);
			((MenuScreen3)this.content).attach(this, this.selection, title);
			this.content.refresh();
		}
	}

	public final void buildContent(StateMachine machine) {
		SortedItemList list = ((GameScreen2)Compression.session.active).secondaryList;
		// An inactive machine is cancelled with status 2 before the secondary list is attached.
		if(!machine.isActive()) {
			machine.status = 2;
			machine.onCancel();
		}
		machine.mode = 0;
		machine.items = list;
	}

	public final void onReady() {
		SortedItemList secondary = ((GameScreen2)Compression.session.active).secondaryList;
		SortedItemList primary = ((GameScreen2)Compression.session.active).primaryList;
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

		this.finish(next);
	}

	public final BattleScreen2 createAction() {
		return new GameMenuScreen(425997);
	}

	public final void onDone() { this.finish(60); }

}
