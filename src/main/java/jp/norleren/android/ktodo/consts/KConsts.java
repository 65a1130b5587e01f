package jp.norleren.android.ktodo.consts;

import java.util.Calendar;

import jp.norleren.android.ktodo.R;

/**
 * 定数
 */
public class KConsts
{
	/**
	 * Todo notification alarms, one per notification time; paired by index with
	 * PREF_KEY_NOTIFICATION_TIME and NOTIFICATION_TYPE.
	 */
	public static final String[] ACTION_TODO_NOTIFICATION = {
		"kid.ktodo.ACTION_TODO_NOTIFICATION_0",
		"kid.ktodo.ACTION_TODO_NOTIFICATION_1",
		"kid.ktodo.ACTION_TODO_NOTIFICATION_2",
	};
	// 通知時間("HH:mm")のプリファレンスキー
	public static final String[] PREF_KEY_NOTIFICATION_TIME = {
		"pref_key_notification_time_0",
		"pref_key_notification_time_1",
		"pref_key_notification_time_2",
	};
	// 通知時間の種類(設定画面の行)
	public static final int[] NOTIFICATION_TYPE = {0, 1, 2};

	// 曜日(月～日)
	public static final int[] DAY_OF_WEEK_ITEMS = {
		Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
		Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY,
	};

	// {アイコン番号, 画像1, 画像2}
	public static final int[][] SELECT_ICON_ITEMS = {
		{0, R.drawable.icon_000_1, R.drawable.icon_000_2},
		{1, R.drawable.icon_001_1, R.drawable.icon_001_2},
		{2, R.drawable.icon_002_1, R.drawable.icon_002_2},
		{3, R.drawable.icon_003_1, R.drawable.icon_003_2},
		{4, R.drawable.icon_004_1, R.drawable.icon_004_2},
		{5, R.drawable.icon_005_1, R.drawable.icon_005_2},
		{6, R.drawable.icon_006_1, R.drawable.icon_006_2},
		{7, R.drawable.icon_007_1, R.drawable.icon_007_2},
		{8, R.drawable.icon_008_1, R.drawable.icon_008_2},
		{9, R.drawable.icon_009_1, R.drawable.icon_009_2},
		{10, R.drawable.icon_010_1, R.drawable.icon_010_2},
		{11, R.drawable.icon_011_1, R.drawable.icon_011_2},
		{12, R.drawable.icon_012_1, R.drawable.icon_012_2},
		{13, R.drawable.icon_013_1, R.drawable.icon_013_2},
		{14, R.drawable.icon_014_1, R.drawable.icon_014_2},
		{15, R.drawable.icon_015_1, R.drawable.icon_015_2},
		{16, R.drawable.icon_016_1, R.drawable.icon_016_2},
		{17, R.drawable.icon_017_1, R.drawable.icon_017_2},
		{18, R.drawable.icon_018_1, R.drawable.icon_018_2},
		{19, R.drawable.icon_019_1, R.drawable.icon_019_2},
		{20, R.drawable.icon_020_1, R.drawable.icon_020_2},
		{21, R.drawable.icon_021_1, R.drawable.icon_021_2},
		{22, R.drawable.icon_022_1, R.drawable.icon_022_2},
		{23, R.drawable.icon_023_1, R.drawable.icon_023_2},
		{24, R.drawable.icon_024_1, R.drawable.icon_024_2},
		{25, R.drawable.icon_025_1, R.drawable.icon_025_2},
		{26, R.drawable.icon_026_1, R.drawable.icon_026_2},
		{27, R.drawable.icon_027_1, R.drawable.icon_027_2},
		{28, R.drawable.icon_028_1, R.drawable.icon_028_2},
		{29, R.drawable.icon_029_1, R.drawable.icon_029_2},
		{30, R.drawable.icon_030_1, R.drawable.icon_030_2},
		{31, R.drawable.icon_031_1, R.drawable.icon_031_2},
		{32, R.drawable.icon_032_1, R.drawable.icon_032_2},
		{33, R.drawable.icon_033_1, R.drawable.icon_033_2},
		{34, R.drawable.icon_034_1, R.drawable.icon_034_2},
		{35, R.drawable.icon_035_1, R.drawable.icon_035_2},
		{36, R.drawable.icon_036_1, R.drawable.icon_036_2},
		{37, R.drawable.icon_037_1, R.drawable.icon_037_2},
		{38, R.drawable.icon_038_1, R.drawable.icon_038_2},
		{39, R.drawable.icon_039_1, R.drawable.icon_039_2},
		{40, R.drawable.icon_040_1, R.drawable.icon_040_2},
		{41, R.drawable.icon_041_1, R.drawable.icon_041_2},
		{42, R.drawable.icon_042_1, R.drawable.icon_042_2},
		{43, R.drawable.icon_043_1, R.drawable.icon_043_2},
		{44, R.drawable.icon_044_1, R.drawable.icon_044_2},
		{45, R.drawable.icon_045_1, R.drawable.icon_045_2},
		{46, R.drawable.icon_046_1, R.drawable.icon_046_2},
		{47, R.drawable.icon_047_1, R.drawable.icon_047_2},
		{48, R.drawable.icon_048_1, R.drawable.icon_048_2},
		{49, R.drawable.icon_049_1, R.drawable.icon_049_2},
		{50, R.drawable.icon_050_1, R.drawable.icon_050_2},
		{51, R.drawable.icon_051_1, R.drawable.icon_051_2},
		{52, R.drawable.icon_052_1, R.drawable.icon_052_2},
		{53, R.drawable.icon_053_1, R.drawable.icon_053_2},
		{54, R.drawable.icon_054_1, R.drawable.icon_054_2},
		{55, R.drawable.icon_055_1, R.drawable.icon_055_2},
		{56, R.drawable.icon_056_1, R.drawable.icon_056_2},
		{57, R.drawable.icon_057_1, R.drawable.icon_057_2},
		{58, R.drawable.icon_058_1, R.drawable.icon_058_2},
		{59, R.drawable.icon_059_1, R.drawable.icon_059_2},
		{60, R.drawable.icon_060_1, R.drawable.icon_060_2},
		{61, R.drawable.icon_061_1, R.drawable.icon_061_2},
		{62, R.drawable.icon_062_1, R.drawable.icon_062_2},
		{63, R.drawable.icon_063_1, R.drawable.icon_063_2},
		{64, R.drawable.icon_064_1, R.drawable.icon_064_2},
		{65, R.drawable.icon_065_1, R.drawable.icon_065_2},
		{66, R.drawable.icon_066_1, R.drawable.icon_066_2},
		{67, R.drawable.icon_067_1, R.drawable.icon_067_2},
		{68, R.drawable.icon_068_1, R.drawable.icon_068_2},
		{69, R.drawable.icon_069_1, R.drawable.icon_069_2},
		{70, R.drawable.icon_070_1, R.drawable.icon_070_2},
		{71, R.drawable.icon_071_1, R.drawable.icon_071_2},
		{72, R.drawable.icon_072_1, R.drawable.icon_072_2},
		{73, R.drawable.icon_073_1, R.drawable.icon_073_2},
		{74, R.drawable.icon_074_1, R.drawable.icon_074_2},
		{75, R.drawable.icon_075_1, R.drawable.icon_075_2},
		{76, R.drawable.icon_076_1, R.drawable.icon_076_2},
		{77, R.drawable.icon_077_1, R.drawable.icon_077_2},
		{78, R.drawable.icon_078_1, R.drawable.icon_078_2},
		{79, R.drawable.icon_079_1, R.drawable.icon_079_2},
		{80, R.drawable.icon_080_1, R.drawable.icon_080_2},
		{81, R.drawable.icon_081_1, R.drawable.icon_081_2},
		{82, R.drawable.icon_082_1, R.drawable.icon_082_2},
		{83, R.drawable.icon_083_1, R.drawable.icon_083_2},
		{84, R.drawable.icon_084_1, R.drawable.icon_084_2},
		{85, R.drawable.icon_085_1, R.drawable.icon_085_2},
		{86, R.drawable.icon_086_1, R.drawable.icon_086_2},
		{87, R.drawable.icon_087_1, R.drawable.icon_087_2},
	};

	// {完了アイコン番号, 画像}
	public static final int[][] DONE_TODO_ICON_ITEMS = {
		{0, R.drawable.stamp_completion_00},
		{1, R.drawable.stamp_completion_01},
		{2, R.drawable.stamp_completion_02},
		{3, R.drawable.stamp_completion_03},
	};

	// {色番号, 色}
	public static final int[][] SELECT_COLOR_ITEMS = {
		{0, R.color.todo_color_none},
		{1, R.color.todo_color_red},
		{2, R.color.todo_color_blue},
		{3, R.color.todo_color_green},
		{4, R.color.todo_color_royalblue},
		{5, R.color.todo_color_dodgerblue},
		{6, R.color.todo_color_lightskyblue},
		{7, R.color.todo_color_mediumseagreen},
		{8, R.color.todo_color_mediumaquamarine},
		{9, R.color.todo_color_palegreen},
		{10, R.color.todo_color_palegoldenrod},
		{11, R.color.todo_color_lemonchiffon},
		{12, R.color.todo_color_yellow},
		{13, R.color.todo_color_orange},
		{14, R.color.todo_color_peru},
		{15, R.color.todo_color_sienna},
		{16, R.color.todo_color_brown},
		{17, R.color.todo_color_indianred},
		{18, R.color.todo_color_tomato},
		{19, R.color.todo_color_crimson},
		{20, R.color.todo_color_hotpink},
		{21, R.color.todo_color_violet},
		{22, R.color.todo_color_mediumpurple},
		{23, R.color.todo_color_mediumslateblue},
		{24, R.color.todo_color_mistyrose},
		{25, R.color.todo_color_lavenderblush},
		{26, R.color.todo_color_seashell},
		{27, R.color.todo_color_honeydew},
		{28, R.color.todo_color_aliceblue},
	};

	// {ペン色番号, 色}: numbered as KTodoPenView.setPaintColor
	public static final int[][] SELECT_PEN_COLOR_ITEMS = {
		{1, R.color.todo_pen_color_black},
		{2, R.color.todo_pen_color_red},
		{3, R.color.todo_pen_color_blue},
		{4, R.color.todo_pen_color_yellow},
		{5, R.color.todo_pen_color_green},
		{6, R.color.todo_pen_color_white},
	};

	// コメントの種類: (0)ToDo情報 (1)今日の日時 (2)KID情報 (3)アプリ利用情報 (4)その他
	public static final int[] COMMENT_INFO = {0, 1, 2, 3, 4};

	// コメント画像 {画像0, 画像1}
	public static final int[][] COMMENT_ICON_ITEMS = {
		{R.drawable.quiz_chra_none_0, R.drawable.quiz_chra_none_1},
		{R.drawable.quiz_chra_correct_0, R.drawable.quiz_chra_correct_1},
		{R.drawable.quiz_chra_done_0, R.drawable.quiz_chra_done_1},
	};
}
