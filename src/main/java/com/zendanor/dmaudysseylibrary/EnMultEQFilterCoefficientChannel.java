package com.zendanor.dmaudysseylibrary;

/**
 * MultEQフィルタ（データ）チャンネル ＜列挙子＞
 * 
 */
public enum EnMultEQFilterCoefficientChannel {
	/** Front Left */
	EnMultEQFilterCoefficientChannel_Left,

	/** Center */
	EnMultEQFilterCoefficientChannel_Center,

	/** Front Right */
	EnMultEQFilterCoefficientChannel_Right,

	/** Rear Surround Right A */
	EnMultEQFilterCoefficientChannel_RightSurroundA,

	/** Rear Surround Right B Wide */
	EnMultEQFilterCoefficientChannel_RightSurroundBWide,

	/** Rear Surround Right B */
	EnMultEQFilterCoefficientChannel_RightSurroundB,

	/** Rear Surround Right A & B */
	EnMultEQFilterCoefficientChannel_RightSurroundAB,

	/** Back Surround Right */
	EnMultEQFilterCoefficientChannel_RightBack,

	/** Back Surround Left */
	EnMultEQFilterCoefficientChannel_LeftBack,

	/** Rear Surround Left A & B */
	EnMultEQFilterCoefficientChannel_LeftSurroundAB,

	/** Rear Surround Left B */
	EnMultEQFilterCoefficientChannel_LeftSurroundB,

	/** Rear Surround Left B Wide */
	EnMultEQFilterCoefficientChannel_LeftSurroundBWide,

	/** Rear Surround Left A */
	EnMultEQFilterCoefficientChannel_LeftSurroundA,

	/** Subwoofer 1 */
	EnMultEQFilterCoefficientChannel_Subwoofer1,

	/** Subwoofer 2 */
	EnMultEQFilterCoefficientChannel_Subwoofer2,
	
	/** Subwoofer 3 */
	EnMultEQFilterCoefficientChannel_Subwoofer3,

	/** Front Height left */
	EnMultEQFilterCoefficientChannel_LeftHeight,

	/** Center Wide left */
	EnMultEQFilterCoefficientChannel_LeftCenter,

	/** Center Top */
	EnMultEQFilterCoefficientChannel_CenterHeight,

	/** Center Wide right */
	EnMultEQFilterCoefficientChannel_RightCenter,

	/** Front Height right */
	EnMultEQFilterCoefficientChannel_RightHeight,

	/** Front Wide right */
	EnMultEQFilterCoefficientChannel_RightWide,
	
	/** Surround Height on Side Right */
	EnMultEQFilterCoefficientChannel_RightHeightOnSide,

	/** Surround Height on Back Right */
	EnMultEQFilterCoefficientChannel_RightHeightOnRear,

	/** Center Surround */
	EnMultEQFilterCoefficientChannel_CenterSurround,

	/** Surround Height on Back Center */
	EnMultEQFilterCoefficientChannel_CenterHeightOnRear,

	/** Surround Height on Back Left */
	EnMultEQFilterCoefficientChannel_LeftHeightOnRear,

	/** Surround Height on Side Left */
	EnMultEQFilterCoefficientChannel_LeftHeightOnSide,

	/** Front Wide left */
	EnMultEQFilterCoefficientChannel_LeftWide,
	
	/** Top Center Surround */
	EnMultEQFilterCoefficientChannel_TopCenterSurround,

	/** Max (count) チャンネル数 */
	EnMultEQFilterCoefficientChannel_Max,
}
