/**
 * Holds the game's fixed display text and one numeric table as public static final arrays, with no
 * methods, so any class can read them through the interface or by implementing it. skillNames,
 * skillCosts and skillDescriptions are parallel: each has seven entries, and one index describes
 * one skill, so the skill at index 0 costs 20 and its description is entry 0. The two-dimensional
 * arrays are pages of short lines; rows of helpText, storyText, gradeText and controlsHelp hold
 * five strings each, while creditsText rows hold six, two and two, so code walking them must use
 * each row's length.
 */
public interface GameTexts {
	/**
	 * 游戏中的抱怨信息
	 */
	public static final String sleepComplaints[] = {
		"啊啊啊~~我讨厌", "妈你想杀了我么?", "好困,非常非常困！", 
		"上学~", "你太令我操心了!", "我不想起床！"
	};
	
	/**
	 * 迟到提示信息
	 */
	public static final String lateMessages[] = {
		"呵呵，赶快，", "天啊,我又迟到了。", "我用闹钟就能起床", 
		" 让自己醒醒", "妈,迟到了都怪你", "就是把你叫不醒!"
	};
	
	/**
	 * 游戏菜单项名字
	 */
	public static final String mainMenuItems[] = {
		"继续游戏", "游戏帮助", "回主菜单"
	};
	
	/**
	 * 高级菜单项名字
	 */
	public static final String sideMenuItems[] = {
		"校内小卖部", "生活日记薄", "放学回家"
	};
	
	/**
	 * 初始化的提示
	 */
	public static final String resetWarning[] = {
		"初始化设置", "所有旧记录", "都将被删除", "是否要继续?"
	};
	
	/**
	 * 技能名字
	 */
	public static final String skillNames[] = {
		"撤销迟到", "出席率上升", "购买星星", 
		"必杀老妈乱舞", "惊人的集中力", "强力刹车", 
		"必杀技加强"
	};
	
	/**
	 * 技能所需的花费
	 */
	public static final int skillCosts[] = {
		20, 30, 10, 15, 25, 15, 25
	};

	/**
	 * 技能描述信息
	 */
	public static final String skillDescriptions[] = {
		"迟到次数减少一次", "出席次数增加一次", "收购星星", 
		"必杀技时间增加", "技能持续时间增加", "原地急停", 
		"必杀技持续时间增加"
	};

	/**
	 * 游戏帮助界面
	 */
	public static final String helpText[][] = {
		{
			"游戏介绍:", "以急冲冲的", "上学之路作", "为题材的小", "游戏的集合"
		},
		{
			"如果迟到？", "主角在学校中出", "席是参加升级考", "试的依据。迟到", "次数会被记录。"
		},
		{
			"如果迟到？", "而且迟到六次", "以上就要留级！", "还有恐怖的老", "妈的拳头..."
		},
		{
			"什么是留级？", "不能参加考试需", "要在商店购买道", "具将迟到减少至", "少于6次。"
		},
		{
			"什么是任务？", "在游戏内部登", "场的小任务如", "果成功可以获", "得相应的硬币"
		},
		{
			"在商店买的？", "购买用于帮助", "游戏的道具.", "道具和各种技", "能,适当使用吧"
		}
	};
	
	/**
	 * 小游戏介绍
	 */
	public static final String storyText[][] = {
		{
			"叫醒游戏", "睡不醒的讨厌的", "主人公！不择手", "段的把他叫醒吧！", "胡椒/苍蝇拍等"
		},
		{
			"自行车游戏", "通过主人公的良", "好操控在上学路", "上密集人群中快", "速穿越的游戏."
		},
		{
			"升级考试游戏", "由简单小游戏", "组成的考试", "但，决不能", "暴露！"
		}
	};
	
	/**
	 * 游戏的等级
	 */
	public static final String gradeText[][] = {
		{
			"年级", "刚开始是小学1", "年级。出席12", "次就可以通过", "考试提高年级。"
		},
		{
			"年级", "即便不合", "格，再出席", "一次就可以", "重新考试."
		},
		{
			"年级", "迟到累计6次时", "即便在升级考", "试中合格也会", "被留级。"
		},
		{
			"结局", "到高中3年级", "之后出席12次", "就会出现盼望", "的结局！"
		},
		{
			"内信评价", "每次升级的时", "候根据迟到率", "评价玩家水平", "的等级."
		},
		{
			"内信评价", "内信等级从1到", "9共九个等级，", "最终等级将会被", "保存到排名。"
		}
		
	};
	
	/**
	 * 操控说明
	 */
	public static final String controlsHelp[][] = {
		{
			"菜单按键", "方向键和OK键", "鼠标移动及选择", "取消按键", "游戏菜单或返回"
		},
		{
			"叫醒游戏", "1/3/4/6/7/9键", "老妈攻击!", "0键", "老妈必杀技!"
		},
		{
			"自行车游戏", "方向键和OK键", "移动和刹车", "0键", "必杀/自行车奔驰!"
		},
		{
			"升级考试游戏", "1/2/3/4/5/6/7/8/9", "作弊按键", "长时间按下作弊", "尺度会满的。"
		}
	};
	
	/**
	 * 制作信息
	 */
	public static final String creditsText[][] = {
		{
			"示例发行", "科技公司", "客服电话:", "000-0000000", "客服邮箱:", "support@publisher.example"
		},
		{
			"游戏制作:示例", "开发工作室"
		},
		{
			"游戏制作:", "DevStudio(示例)"
		}
	};
}
