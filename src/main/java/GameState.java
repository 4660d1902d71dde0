/**
 * One round's settings and results. GameCanvas fills it before building a scene, the scene
 * writes its results into it, and GameCanvas reads them back when the round ends.
 */
public class GameState {
	//游戏类型和关卡等级
	public int roundType, level;
	//是否显示教程
	public boolean tutorial;
	//自行车游戏的初始生命
	public int timeLimit;
	//道具格子
	public int[] cells;
	//是否胜利
	public boolean won;
	//本局得分
	public int bonus;
	//剩余生命，计入总分
	public int score;
	//拾取的10元、50元、100元硬币个数
	public int[] pieces;
	//拾取的星星数
	public int hits;
	//是否完成任务
	public boolean hasBonus;
	//最大连击数，剩余时间
	public int bestCombo, timeLeft;
}
