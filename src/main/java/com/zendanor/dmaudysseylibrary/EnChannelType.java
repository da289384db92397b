/*
 * Maps each speaker channel to two integers, a measurement order and a channel index, which the
 * private constructor sets once and the getters read. getChannelType does the reverse lookup from
 * an index by scanning every constant and returns null when none matches. Every constant has a
 * distinct channel index, but measurement orders repeat among the subwoofer entries, so only the
 * index identifies a constant uniquely.
 */
package com.zendanor.dmaudysseylibrary;

/**
 * チャンネルタイプ
 */
public enum EnChannelType {
	/** フロントLチャンネル */
	EnChannelType_FrontLeft(0, 0),
	/** センターチャンネル */
	EnChannelType_Center(1, 1),
	/** フロントRチャンネル */
	EnChannelType_FrontRight(2, 2),
	/** フロントR WIDEチャンネル */
	EnChannelType_FrontWideRight(3, 3),
	/** リアRチャンネル */
	EnChannelType_SurrRight(4, 4),
	/** リアRAチャンネル */
	EnChannelType_SurrRightA(5, 5),
	/** リアRBチャンネル */
	EnChannelType_SurrRightB(6, 6),
	/** リアRCチャンネル */
	EnChannelType_SurrRightC(7, 7),
	/** リアバックRチャンネル */
	EnChannelType_SBackRight(8, 8),
	/** リアバックセンターチャンネル */
	EnChannelType_SBackCenter(9, 9),
	/** リアバックLチャンネル */
	EnChannelType_SBackLeft(10, 10),
	/** リアLCチャンネル */
	EnChannelType_SurrLeftC(11, 11),
	/** リアLBチャンネル */
	EnChannelType_SurrLeftB(12, 12),
	/** リアLAチャンネル */
	EnChannelType_SurrLeftA(13, 13),
	/** リアLチャンネル */
	EnChannelType_SurrLeft(14, 14),
	/** フロントL WIDEチャンネル */
	EnChannelType_FrontWideLeft(15, 15),
	/** FHT-Rチャンネル */
	EnChannelType_FrontHeightRight(16, 18),
	/** FDB-Rチャンネル */
	EnChannelType_FrontDolbyRight(17, 20),
    /** TF-R */
    EnChannelType_TopFrontRight   (18, 19),
    /** TM-R */
    EnChannelType_TopMiddleRight  (19, 21),
    /** SDB-R */
    EnChannelType_SurrDolbyRight  (20, 26),
    /** TB-R */
    EnChannelType_TopBackRight    (21, 22),
    /** SHT-R */
    EnChannelType_SurrHeightRight (22, 24),
    /** SBH-R */
    EnChannelType_RearHeightRight (23, 25),
	/** FUP-Rチャンネル */
    EnChannelType_SBDolbyRight(24, 28),
    /** FUP-Lチャンネル */
    EnChannelType_SBDolbyLeft(25, 30),
	/** SBH-L */
	EnChannelType_RearHeightLeft  (26, 33),
	/** SHT-L */
    EnChannelType_SurrHeightLeft  (27, 34),
    /** TB-L */
    EnChannelType_TopBackLeft     (28, 36),
    /** SDB-L */
    EnChannelType_SurrDolbyLeft   (29, 32),
	/** TM-L */
	EnChannelType_TopMiddleLeft   (30, 37),
	/** TF-L */
	EnChannelType_TopFrontLeft    (31, 39),
	/** FDB-L */
	EnChannelType_FrontDolbyLeft  (32, 38),
	/** FHT-L */
	EnChannelType_FrontHeightLeft (33, 40),
	/** FHT-C */
	EnChannelType_FrontHeightCenter (34, 16),
	/** OL */
	EnChannelType_Overhead        (35, 41),
	/** SHF-R */
	EnChannelType_FrontHeightWideRight   (36, 23),
	/** SB-TweeterR */
	EnChannelType_SBHeightRight(37, 27),
	/** SB-TweeterL */
	EnChannelType_SBHeightLeft(38, 31),
	/** SHF-L */
	EnChannelType_FrontHeightWideLeft   (39, 35),
	/** FDB-C */
	EnChannelType_FrontDolbyCenter(40, 17),
	/** SBDB-C */
    EnChannelType_SBDolbyCenter  (41, 29),
	
	//SW L/F/R
	EnChannelType_SWLFE(42, 42),
    /**
     * Subwoofer constants share measurement orders 42 to 45 and differ only by channel index:
     * SWLeft2sp and SWLeft3sp both report order 42 but have indexes 43 and 44.
     */
    EnChannelType_SWLeft2sp(42, 43),
    EnChannelType_SWLeft3sp(42, 44),
    EnChannelType_SWRight2sp(43, 45),
    EnChannelType_SWRight3sp(43, 46),
    EnChannelType_SWFront2sp(42, 47),
    EnChannelType_SWFront3sp(42, 48),
    EnChannelType_SWBack2sp(43, 49),
    EnChannelType_SWBack3sp(44, 50),
    /**
     * SWMiddle2sp is the only subwoofer entry whose order, 51, lies outside 42 to 45 and equals
     * its own index.
     */
    EnChannelType_SWMiddle2sp(51, 51),
    EnChannelType_SWLFE2sp(42, 52),
    EnChannelType_SWLFE3sp(42, 53),
    /**
     * Index 65 is declared between 53 and 54, so the order of values() does not follow index
     * order.
     */
    EnChannelType_SWLFE4sp(42, 65),
    EnChannelType_SWMix1(42, 54),
    EnChannelType_SWMix2(43, 55),
    EnChannelType_SWMix3(44, 56),
    EnChannelType_SWMix4(45, 57),
    EnChannelType_SWFrontLeft3sp(42, 58),
    EnChannelType_SWFrontLeft4sp(42, 59),
    EnChannelType_SWFrontRight4sp(43, 60),
    EnChannelType_SWFrontRight3sp(43, 61),
    /**
     * Indexes 64, 62 and 63 are declared in that order, another point where declaration order
     * differs from index order.
     */
    EnChannelType_SWRear3sp(44, 64),
    EnChannelType_SWBackLeft4sp(44, 62),
    EnChannelType_SWBackRight4sp(45, 63),
    
// SW MODE
    EnChannelType_SWMode  (-1, -1), 
// SW LAYOUT
    EnChannelType_SWLayout(-2, -2);

	/** 測定順位 */
	private int mMeasurementOrder;
	
	/** チャンネル配置 */
	private int mChannelIndex;

	/**
	 * コンストラクタです
	 * 
	 * @param measurementOrder
	 *            測定順位
	 * @param mixToOrder
	 *            チャンネル配置
	 */
	private EnChannelType(int measurementOrder, int mixToOrder) {
		this.mMeasurementOrder = measurementOrder;
		// The second argument is the value getChannelType matches against.
		this.mChannelIndex = mixToOrder;
	}
	
	/**
	 * 測定順位を取得します。
	 * @return 測定順位
	 */
	public int getMeasurementOrder() {
		// Not unique among the subwoofer constants, so this value cannot identify a constant by
		// itself.
		return mMeasurementOrder;
	}
	
	/**
	 * チャンネル配置を取得します。
	 * @return チャンネル配置
	 */
	public int getChannelIndex() {
		// Negative only for the SWMode (-1) and SWLayout (-2) entries.
		return mChannelIndex;
	}
	
	/**
	 * チャンネルタイプを取得します。
	 * @param channelIndex チャンネル配置のインデックス
	 * @return チャンネルタイプ
	 */
	public static EnChannelType getChannelType(int channelIndex) {
		
		// Scans linearly in declaration order. Because indexes are distinct, at most one constant
		// can match.
		for(EnChannelType channelType : values()) {
			if(channelType.mChannelIndex == channelIndex) {
				return channelType;
				
			}
		}
		// Returned for any index that no constant carries, for example 66 or -3, so callers must
		// check for null.
		return null;
	}
}
