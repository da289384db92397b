package com.zendanor.dmaudysseylibrary;

/**
 * MultEQデータ転送のステータス
 */
public enum EnTransferMultEqDataState {
	
	/** プリセットを表示中 */
	EnTransferMultEqDataState_ShowPreset,

	/** 計算中 */
	EnTransferMultEQDataState_Calculating,
	
	/** 初期化中 */
	EnTransferMultEqDataState_Initializing, 
	
	/** フィルターデータ転送中 */
	EnTransferMultEqDataState_TranseringFilterData, 
	
	/** 終了処理中 */
	EnTransferMultEqDataState_Finalizing,
		
	/** 終了 */
	EnTransferMultEqDataState_Finish,
	
	/** 本機とエディター画面のアップデート可否不一致 */
	EnTransferMultEqDataState_ShowConfigMismatch,
}
