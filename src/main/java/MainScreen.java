/**
 * On entry, initialises the current ChoiceScreen action with this scene and its content, reads
 * title and body strings from the resource asset, suspends the choice and sets both sliders'
 * states. createAction supplies that ChoiceScreen.
 */
public final class MainScreen extends ActorScene
{
	public final void onEnter() {
		super.onEnter();

		new CString((char)0);
		ObjectReader reader = this.resource.asset;
		ChoiceScreen choice = (ChoiceScreen) currentAction;

		choice.init(this, content);

		CString title = (CString) reader.nextValue(2);
		CString body = (CString) reader.nextValue(3);
		CString heading = new CString((char)0);

		heading.append(title);

		heading.toUpperCase();

		RecordCache.stripBackticks(new CString(body));

		choice.suspend();

		leftSlider.setState(-1, 0);

		rightSlider.setState(0, -74);
	}

	public final BattleScreen2 createAction()	{
		return new ChoiceScreen(425997);
	}

	public MainScreen()
	{
		super(15, 786456);
	}

}
