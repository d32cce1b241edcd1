/**
 * Level record of the match game (script command 52): scoring, timing, deal odds and sprites of
 * one round.
 */
public final class Animation {
	/**
	 * Nothing here checks or bounds these values, and every field stays public and writable after
	 * construction.
	 */
	public short steps;
	public short multiplier;
	public short bonus;
	public short showTime;
	public short timeout;
	public short goodCount;
	/**
	 * The four chance values are stored as given, with no rule on their sum.
	 */
	public short smallChance;
	public short mediumChance;
	public short largeChance;
	public short bombChance;
	public short goodSprite;
	public short badSprite;
	public short bombSprite;

	/**
	 * Copies each argument into the field of the same name; all thirteen are shorts, so two
	 * swapped arguments still compile.
	 */
	public Animation(short steps, short multiplier, short bonus, short showTime, short timeout, short goodCount, short smallChance, short mediumChance, short largeChance, short bombChance, short goodSprite, short badSprite, short bombSprite) {
		this.steps = steps;
		this.multiplier = multiplier;
		this.bonus = bonus;
		this.showTime = showTime;
		this.timeout = timeout;
		this.goodCount = goodCount;
		this.smallChance = smallChance;
		this.mediumChance = mediumChance;
		this.largeChance = largeChance;
		this.bombChance = bombChance;
		this.goodSprite = goodSprite;
		this.badSprite = badSprite;
		this.bombSprite = bombSprite;
	}
}
