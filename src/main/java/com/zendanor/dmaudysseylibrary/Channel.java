/*
 * Holds the settings of one speaker channel and saves them to, and restores them from, a Gson
 * JsonObject. initWithChannelType, or unarchive, which calls it first, sets the channel type,
 * looks up the short command id in CHANNEL_MAP, resets the roll-off and midrange defaults and
 * starts an empty curve-point history. After that, the other methods read or edit per-channel
 * values such as trim, delay, custom distance and level, response data and target-curve points.
 * archive and unarchive share text formats, for example "{x, y}" strings for curve points and
 * numbers written as strings for delay, trim and response data. Static helpers turn command ids
 * and connection letters into enum values, and setSpeakerConfig makes a None connection mark the
 * channel as skipped.
 */
package com.zendanor.dmaudysseylibrary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.zendanor.dmaudysseylibrary.EnChannelType.*;
import static com.zendanor.dmaudysseylibrary.EnSWLayout.EnSWLayout_FrontRear;
import static com.zendanor.dmaudysseylibrary.EnSWLayout.EnSWLayout_LeftRight;
import static com.zendanor.dmaudysseylibrary.EnSpeakerConnect.EnSpeakerConnect_None;
import static com.zendanor.dmaudysseylibrary.EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1;

/**
 * Most state stays at Java defaults until initWithChannelType or unarchive runs. Until then the
 * curve-point history is null, so setCustomTargetCurvePointsHistory would throw, and archive
 * throws because the channel type is null.
 */
public class Channel {
    /**
     * Maps each channel type to its short command id. Several types share an id: SurrRight and
     * SurrRightA both give "SRA", and the first member of each subwoofer group gives "SW1".
     * Because of this an id cannot be turned back into a single type. A type missing from the map
     * yields a null id. As an instance field, it is rebuilt for every Channel.
     */
    private final HashMap<EnChannelType, String> CHANNEL_MAP = new HashMap<EnChannelType, String>() {{
        put(EnChannelType_FrontLeft, "FL");
        put(EnChannelType_Center, "C");
        put(EnChannelType_FrontRight, "FR");
        put(EnChannelType_FrontWideRight, "FWR");
        put(EnChannelType_SurrRight, "SRA");
        put(EnChannelType_SurrRightA, "SRA");
        put(EnChannelType_SurrRightB, "SRB");
        put(EnChannelType_SBackRight, "SBR");
        put(EnChannelType_SBackLeft, "SBL");
        put(EnChannelType_SBackCenter, "SBL");
        put(EnChannelType_SurrLeftB, "SLB");
        put(EnChannelType_SurrLeftA, "SLA");
        put(EnChannelType_SurrLeft, "SLA");
        put(EnChannelType_FrontWideLeft, "FWL");

        // HLC
        put(EnChannelType_FrontHeightLeft, "FHL");
        put(EnChannelType_FrontHeightCenter, "CH");
        put(EnChannelType_FrontHeightRight, "FHR");
        put(EnChannelType_TopFrontRight, "TFR");
        put(EnChannelType_TopMiddleRight, "TMR");
        put(EnChannelType_TopBackRight, "TRR");
        put(EnChannelType_SurrHeightRight, "SHR");
        put(EnChannelType_RearHeightRight, "RHR");
        put(EnChannelType_Overhead, "TS");
        put(EnChannelType_RearHeightLeft, "RHL");
        put(EnChannelType_SurrHeightLeft, "SHL");
        put(EnChannelType_TopBackLeft, "TRL");
        put(EnChannelType_TopMiddleLeft, "TML");
        put(EnChannelType_TopFrontLeft, "TFL");

        // Dolby
        put(EnChannelType_FrontDolbyLeft, "FDL");
        put(EnChannelType_FrontDolbyRight, "FDR");
        put(EnChannelType_SurrDolbyRight, "SDR");
        put(EnChannelType_SBDolbyRight, "BDR");
        put(EnChannelType_SBDolbyLeft, "BDL");
        put(EnChannelType_SurrDolbyLeft, "SDL");

        // Single Sub
        put(EnChannelType_SWLFE, "SW1");

        // Distributed Subs (2)
        put(EnChannelType_SWLFE2sp, "SW1");
        put(EnChannelType_SWLeft2sp, "SW1");
        put(EnChannelType_SWRight2sp, "SW2");
        put(EnChannelType_SWFront2sp, "SW1");
        put(EnChannelType_SWBack2sp, "SW2");

        // Distributed Subs (3)
        put(EnChannelType_SWLFE3sp, "SW1");
        put(EnChannelType_SWLeft3sp, "SW1");
        put(EnChannelType_SWRight3sp, "SW2");
        put(EnChannelType_SWFrontLeft3sp, "SW1");
        put(EnChannelType_SWFrontRight3sp, "SW2");
        put(EnChannelType_SWRear3sp, "SW3");

        // Distributed Subs (4)
        put(EnChannelType_SWLFE4sp, "SW1");
        put(EnChannelType_SWFrontLeft4sp, "SW1");
        put(EnChannelType_SWFrontRight4sp, "SW2");
        put(EnChannelType_SWBackLeft4sp, "SW3");
        put(EnChannelType_SWBackRight4sp, "SW4");

        // Mixed Subs
        put(EnChannelType_SWMix1, "SW1");
        put(EnChannelType_SWMix2, "SW2");
        put(EnChannelType_SWMix3, "SW3");
        put(EnChannelType_SWMix4, "SW4");
    }};
    
    /**
     * Works only on the text of commandId and returns null where no branch applies. The SWMIX4 to
     * SWMIX1 tests run before the plain SW4 to SW1 tests, and the first match wins. In
     * non-directional mode, SWMIX ids give the matching SWMix type, SW1 or an unmatched id gives
     * SWLFE, and SW2 to SW4 give null. In directional mode the position comes from
     * numberOfSpeakers and, for two subs, from layout. For example, "SW2" with Directional, 2 and
     * FrontRear gives SWBack2sp, while "SW3" with 2 speakers gives null. A null commandId throws
     * NullPointerException.
     */
    public static EnChannelType getSubwooferChannelType(String commandId, EnSWMode enSWMode, int numberOfSpeakers, EnSWLayout layout) {
        EnChannelType enChannelType = null;

        if (commandId.contains("SWMIX4")) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                // Speaker count is not checked here, so any directional SWMIX4 id maps to the
                // back-right four-sub type.
                enChannelType = EnChannelType_SWBackRight4sp;
            } else {
                enChannelType = EnChannelType_SWMix4;
            }
        } else if ((commandId.contains("SWMIX3"))) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWBackLeft4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWRear3sp;
                }
            } else {
                enChannelType = EnChannelType_SWMix3;
            }
        } else if ((commandId.contains("SWMIX2"))) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontRight4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontRight3sp;
                } else if (2 == numberOfSpeakers) {
                    // With two subs and a layout other than LeftRight or FrontRear, the result
                    // stays null.
                    if (EnSWLayout_LeftRight == layout) {
                        enChannelType = EnChannelType_SWRight2sp;
                    }
                    else if (EnSWLayout_FrontRear == layout) {
                        enChannelType = EnChannelType_SWBack2sp;
                    }
                }
            } else {
                enChannelType = EnChannelType_SWMix2;
            }
        } else if ((commandId.contains("SWMIX1"))) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontLeft4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontLeft3sp;
                } else if (2 == numberOfSpeakers) {
                    if (EnSWLayout_LeftRight == layout) {
                        enChannelType = EnChannelType_SWLeft2sp;
                    }
                    else if (EnSWLayout_FrontRear == layout) {
                        enChannelType = EnChannelType_SWFront2sp;
                    }
                }
            } else {
                enChannelType = EnChannelType_SWMix1;
            }
        } else if (commandId.contains("SW4")) {
            // Non-directional SW4, SW3 and SW2 leave the result null; only SW1 gets a type in that
            // mode.
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                enChannelType = EnChannelType_SWBackRight4sp;
            }
        } else if (commandId.contains("SW3")) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWBackLeft4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWRear3sp;
                }
            }
        } else if (commandId.contains("SW2")) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontRight4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontRight3sp;
                } else if (2 == numberOfSpeakers) {
                    if (EnSWLayout_LeftRight == layout) {
                        enChannelType = EnChannelType_SWRight2sp;
                    }
                    else if (EnSWLayout_FrontRear == layout) {
                        enChannelType = EnChannelType_SWBack2sp;
                    }
                }
            }
        } else if (commandId.contains("SW1")) {
            if (enSWMode == EnSWMode.EnSWMode_Directional) {
                if (4 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontLeft4sp;
                } else if (3 == numberOfSpeakers) {
                    enChannelType = EnChannelType_SWFrontLeft3sp;
                } else if (2 == numberOfSpeakers) {
                    if (EnSWLayout_LeftRight == layout) {
                        enChannelType = EnChannelType_SWLeft2sp;
                    }
                    else if (EnSWLayout_FrontRear == layout) {
                        enChannelType = EnChannelType_SWFront2sp;
                    }
                }
            } else {
                // Non-directional SW1 maps to the single LFE sub.
                enChannelType = EnChannelType_SWLFE;
            }
        } else {
            // Ids containing none of the tested substrings default to the single LFE sub, whatever
            // the mode or speaker count.
            enChannelType = EnChannelType_SWLFE;
        }

        return enChannelType;
    }

    /**
     * 将扬声器连接字符串转换为枚举值
     * @param speakerConnect 扬声器连接字符串
     * @return 对应的枚举值，无法识别时为null
     */
    public static EnSpeakerConnect speakerConnectStringToEnSpeakerConnect(String speakerConnect) {
        // A switch on a null String would throw NullPointerException, so null is answered before
        // the switch.
        if (speakerConnect == null) {
            return null;
        }

        // Matching is exact and case-sensitive, so "e" or "Large" fall to default and give null.
        // enSpeakerConnectToString maps back only the four single-letter cases.
        switch (speakerConnect) {
            case "Wireless":
                return EnSpeakerConnect.EnSpeakerConnect_Wireless;
            case "E":
                return EnSpeakerConnect.EnSpeakerConnect_Exist;
            case "L":
                return EnSpeakerConnect.EnSpeakerConnect_Large;
            case "N":
                return EnSpeakerConnect.EnSpeakerConnect_None;
            case "S":
                return EnSpeakerConnect.EnSpeakerConnect_Small;
            case "WirelessStereo":
                return EnSpeakerConnect.EnSpeakerConnect_WirelessStereo;
            default:
                return null;
        }
    }

    /**
     * initWithChannelType sets this field together with mCommandId. setChannelType changes only
     * this field and leaves the command id as it was.
     */
    private EnChannelType mChannelType;

    /**
     * 通道ID，对应以通道号为内容的字符串
     * 该字段指定当前通道类型
     */
    private String mCommandId;
    
    // 参考目标曲线（High Frequency Roll-off）原始滤波器
    private FilterData mReferenceCurveFilter;
    // Flat Curve资源文件对应的原始滤波器,ROOM, REF EQ OFF时用Flat曲线来模拟
    private FilterData mFlatCurveFilter; // Flat 曲线
    
    // 参考目标曲线折点对应的0dB中点数据
    private TreeMap<Integer, float[]> mResponseData = new TreeMap<>();
    
    // ChannelReport
    private ChannelReport mChannelReport;
    
    // 此通道的Midrange Compensation（中音频段补偿）开关
    private boolean mIsMidrangeCompensation;
    
    // 此通道的Frequency Range & Roll-off: 设置通道频段高段斜率范围
    private float mFrequencyRangeRolloff;
    
    // 此通道的Trim与Delay的调节量
    private float mTrimAdjustment = 0.0f;
    private float mDelayAdjustment = 0.0f;

    // 此通道的距离
    private String mCustomDistance = null;
    
    // 此通道的电平
    private String mCustomLevel = null;

    // 此通道的更改后的Crossover频率，如果未更改为nil
    private String mCustomCrossover = null;

    // 此通道的更改后speaker size，如果未更改为nil
    private String mCustomSpeakerType = null;
    
    // 此通道的自定义目标曲线的控制点
    private List<CGPoint> mCustomTargetCurvePoints;
    
    /**
     * true：在测量时跳过此通道
     */
    private boolean mIsSkipMeasurement;
    
    /**
     * mutable
     * 此通道当前的是否测量结束
     */
    private boolean mIsCalculated;

    /**
     * mutable
     * 自定义目标曲线控制点的历史
     */
    private List<List<CGPoint>> mCustomTargetCurvePointsHistory;

    /**
    * 初始化通道并设置通道类型
    * @param type 通道类型
    */
   public void initWithChannelType(EnChannelType type) {
       // An unmapped type gives a null command id. unarchive later overwrites this with the stored
       // id.
       mCommandId  = CHANNEL_MAP.get(type);
       mChannelType = type;
       
       // 初始化，此通道的Midrange Compensation开关
       mIsMidrangeCompensation = true;

       // 初始化，此通道的Frequency Range & Roll-off
       mFrequencyRangeRolloff = 20000.0f;

       // sub-woofer 通道
       if (isSubwoofer(type)) {
           // Subwoofer channels default to 250 instead of 20000. For example, EnChannelType_SWMix1
           // gets 250 and EnChannelType_Center keeps 20000.
           mFrequencyRangeRolloff = 250.0f;
       }

       // Replaces any earlier history with an empty list, so calling this again, as unarchive
       // does, discards previous curve-point history. The custom distance, level, crossover and
       // point fields are not reset here.
       mCustomTargetCurvePointsHistory = new ArrayList<List<CGPoint>>();
   }
   
   /**
    * 判断通道类型是否为subwoofer（低频）通道
    * @param type 通道类型
    * @return true：是subwoofer通道；false：不是subwoofer通道
    */
   public boolean isSubwoofer(EnChannelType type) {
       // The result depends on the toString text. With the default enum toString that text is the
       // constant name, so constants such as EnChannelType_SWLFE match and EnChannelType_SurrLeft
       // does not.
       return type.toString().contains("_SW");
   }
   
   /**
    * 获取通道类型
    * @return
    */
   public EnChannelType getChannelType() {
       return mChannelType;
   }

   /**
    * 设置通道类型
    * @param type
    */
   public void setChannelType(EnChannelType type) {
       // Does not update mCommandId; use setChannelId or setCommandId to keep the two in step.
       this.mChannelType = type;
   }
   
   /**
    * 根据通道类型，设置通道ID
    * @param type 通道类型
    */
   public void setChannelId(EnChannelType type) {
       
       // 根据通道类型获取通道名称
       final String channelId = CHANNEL_MAP.get(type);
       
       // 设置通道名称，生成command
       setCommandId(channelId);
   }
    
    /**
     * 此通道当前的是否测量结束（ND: No-Measurement）
     * @return true 测量结束
     */
    boolean isCalculated() {
        return mIsCalculated;
    }
    
    /**
     * 设置此通道当前的是否测量结束（ND: No-Measurement）
     * @param isCalculated true 测量结束
     */
    void setCalculated(boolean isCalculated) {
        this.mIsCalculated = isCalculated;
    }
    
    /**
     * 获取此通道当前的是否跳过测量
     * @return true 跳过测量
     */
    public boolean isSkipMeasurement() {
        return mIsSkipMeasurement;
    }

    /**
     * 设置此通道当前的是否跳过测量
     * @param skipMeasurement true 跳过测量
     */
    public void setSkipMeasurement(boolean skipMeasurement) {
        // setSpeakerConfig with EnSpeakerConnect_None also sets this flag to true. unarchive calls
        // it after reading the stored flag, so a stored false can end up true.
        this.mIsSkipMeasurement = skipMeasurement;
    }
    
    /**
     * 此通道的Midrange Compensation（中音频段补偿）开关。
     * @return true：Midrange Compensation 开关为ON，通道曲线变更为Flat曲线（0dB目标线）；
     *         false：Midrange Compensation 开关为OFF，则通道曲线为高频斜率补偿后的参考曲线
     */
    public boolean isMidrangeCompensation() {
        return mIsMidrangeCompensation;
    }
    
    /**
     * 设置此通道的Midrange Compensation（中音频段补偿）开关。
     * @param isMidrangeCompensation ：true：Midrange Compensation 开关为ON，通道曲线变更为Flat曲线（0dB目标线）；
     *                              false：Midrange Compensation 开关为OFF，则通道曲线为高频斜率补偿后的参考曲线
     */
    void setMidrangeCompensation(boolean isMidrangeCompensation) {
        this.mIsMidrangeCompensation = isMidrangeCompensation;
    }
    
    /**
     * 获取此通道的自定义距离
     * @return 如果发生变化则为自定义距离，否则为null
     */
    String getCustomDistance() {
        return mCustomDistance;
    }

    /**
     * 设置此通道的自定义距离
     * @param customDistance 如果距离未发生变化则为null
     */
    void setCustomDistance(String customDistance) {
        // The text is kept as given. archive later parses it with Float.parseFloat, so a non-null
        // value must be numeric text such as "3.5".
        this.mCustomDistance = customDistance;
    }
    
    /**
     * 获取此通道的自定义电平
     * @return 如果发生变化则为自定义电平，否则为null
     */
    String getCustomLevel() {
        return mCustomLevel;
    }

    /**
     * 设置此通道的自定义电平
     * @param customLevel 如果电平未发生变化则为null
     */
    void setCustomLevel(String customLevel) {
        // Unlike distance, a null level is still written by archive, as a JSON null, which
        // unarchive reads back as null.
        this.mCustomLevel = customLevel;
    }

    /**
     * 获取此通道更改后的Crossover频率
     * @return 如果发生变化则为Crossover频率，否则为null
     */
    String getCustomCrossover() {
        return mCustomCrossover;
    }

    /**
     * 设置此通道修改后的Crossover频率
     * @param customCrossover 如果Crossover频率未发生变化则为null
     */
    void setCustomCrossover(String customCrossover) {
        this.mCustomCrossover = customCrossover;
    }

    /**
     * 获取此通道修改后的speaker size
     * @return 如果发生变化则为speaker size，否则为null
     */
    String getCustomSpeakerType() {
        return mCustomSpeakerType;
    }

    /**
     * 设置此通道修改后的speaker size
     * @param customSpeakerType 如果speaker size未发生变化则为null
     */
    void setCustomSpeakerType(String customSpeakerType) {
        this.mCustomSpeakerType = customSpeakerType;
    }
    
    /**
     * 取得此通道的自定义目标曲线的控制点
     * @return
     */
    public List<CGPoint> getCurveEditorCustomTargetCurvePoints() {
        
        // Returns a new list, so adding or removing items does not change the stored points,
        // though the CGPoint objects themselves are shared with the channel.
        List<CGPoint> customTargetCurvePointsTemp = new ArrayList<>();
        
        // 避免空数据
        if (null == mCustomTargetCurvePoints) {
            // Creates the stored list on first use, so later calls to getCustomTargetCurvePoints
            // see an empty list rather than null.
            mCustomTargetCurvePoints = new ArrayList<CGPoint>();
        }
        
        // 依次取出每一个曲线控制点
        for (CGPoint pointTemp : mCustomTargetCurvePoints) {
            
            // 不支持在轴线上编辑点
            // 去掉Y轴上重复的20Hz与20KHz
            if (((20 == pointTemp.x) && (0 == pointTemp.y)) 
                    || ((20000 == pointTemp.x) && (0 == pointTemp.y))) {
                
                // Points exactly at (20, 0) or (20000, 0) are dropped, while (20, -3) or (1000, 0)
                // stay. The comparison is exact equality, and the order of the kept points is
                // preserved.
                continue;
            }
            
            customTargetCurvePointsTemp.add(pointTemp);
        }
        
        return customTargetCurvePointsTemp;
    }
    
    /**
     * 取得此通道的自定义目标曲线的控制点
     * @return
     */
    public List<CGPoint> getCustomTargetCurvePoints() {
        
        // 避免空数据
        if (null == mCustomTargetCurvePoints) {
            // Unlike the editor getter, this method may replace the stored list and returns the
            // stored reference itself, so callers edit the channel's points directly.
            mCustomTargetCurvePoints = new ArrayList<CGPoint>();
        }

        // 同横坐标的点(频率)全部包含在同一链表里，这里还只是链表的链表(下标**)，
        // mIndexOfSameXs[i][{j1，j2，……}]每行代表一组频率相同的点的队列（横坐标值相同的点同一行）
        int[][] mIndexOfSameXs = new int[mCustomTargetCurvePoints.size()][mCustomTargetCurvePoints.size()];
        CGPoint pointBuffer = new CGPoint(0, 0);
        
        // 查找同一横坐标（频率）的点的组合
        for (int i = 0; i < mCustomTargetCurvePoints.size(); i++) {
            
            // 找到频率相同的点后存入此buffer，避免重复循环
            pointBuffer = mCustomTargetCurvePoints.get(i);
            
            // 当前行已记录的重复点数量
            int l = 0;
            
            // 最里层循环遍历所以节点
            for (int j = 0; j < mCustomTargetCurvePoints.size(); j++) {
                // For x values [20, 100, 100, 500, 100], row 1 gets {2, 4} and row 2 gets {4};
                // rows 0, 3 and 4 stay empty.
                if (mCustomTargetCurvePoints.get(j).x == pointBuffer.x) {
                    if (i < j) { // 跳过已经与其他点相比过的点，避免重复记录
                        if ( j != 0) { // 下标0表示无数据
                            mIndexOfSameXs[i][l++] = j; // 向二维数组存下第一次有重复的情况
                        }
                    }
                }
            }
        }

        // 得到所有的点的下标**列表
        List<Integer> mIndexOfSameXsTempList = new ArrayList<Integer>();
        // Flattens all rows, giving [2, 4, 4] in the example. An index can appear once for each
        // earlier point with the same x.
        for (int j = 0; j < mCustomTargetCurvePoints.size(); j++) {
            for (int i = 0; i < mCustomTargetCurvePoints.size(); i++) {
                if (mIndexOfSameXs[j][i] != 0) { // 如果有可用数据
                    mIndexOfSameXsTempList.add(mIndexOfSameXs[j][i]);
                }
            }
        }

        // 去掉 mIndexOfSameXsTempList 内的重复元素
        TreeSet<Integer> h = new TreeSet<Integer>(mIndexOfSameXsTempList);
        // TreeSet removes repeats and sorts ascending, giving [2, 4]. The walk below needs
        // ascending order because it only moves forward through this list.
        List<Integer> mIndexOfSameXsList = new ArrayList<>(h);

        // 存放去掉重复元素后的控制点的临时队列
        List<CGPoint> mCustomTargetCurvePointsTemp = new ArrayList<>();

        // With no duplicate x values, the stored list is left unchanged.
        if (0 != mIndexOfSameXsTempList.size()) {
            // Walks the points in order, with j pointing at the next index to drop. In the example
            // indices 0, 1 and 3 are kept, giving x values [20, 100, 500]. The first point of each
            // x survives and later ones are dropped.
            for (int i = 0, j = 0; i < mCustomTargetCurvePoints.size(); i++) {
                if (j < mIndexOfSameXsList.size()) {
                    if (i == mIndexOfSameXsList.get(j)) {
                        j++;
                    } else { // 不同
                        mCustomTargetCurvePointsTemp.add(mCustomTargetCurvePoints.get(i));
                    }
                } else { // 已全部查找完毕
                    mCustomTargetCurvePointsTemp.add(mCustomTargetCurvePoints.get(i));
                }
            }
            // Replaces the stored list with the filtered copy, so the duplicates are gone for
            // every later caller, including archive.
            mCustomTargetCurvePoints = mCustomTargetCurvePointsTemp;
        }
        return mCustomTargetCurvePoints;
    }

    /**
     * 设置此通道的自定义目标曲线的控制点
     * @param customTargetCurvePoints 控制点链表
     */
    void setCustomTargetCurvePoints(List<CGPoint> customTargetCurvePoints){
        LogUtil.d("------------Set-----------------: setCustomTargetCurvePoints [ "+ getCommandId() + " ]");
        // Keeps the caller's list reference, so later changes the caller makes alter this
        // channel's points. A null here is turned into an empty list by either getter.
        this.mCustomTargetCurvePoints = customTargetCurvePoints;
    }

    TreeMap<Integer, float[]> getResponseDataMap() {
        // Returns the live map, so writes through it change what archive saves.
        return mResponseData;
    }

    /**
     * 反归档
     * @param dict
     */
    void unarchive(JsonObject dict) {
        // Keys are read in the order archive writes them. The catch handles only
        // JsonParseException. If a required key such as responseData or midrangeCompensation is
        // missing, get returns null and the next call throws NullPointerException, which reaches
        // the caller.
        try {
            // enChanelType
            int type = dict.get("enChannelType").getAsInt();
            // Runs first because it resets roll-off, midrange compensation and history. The stored
            // values read below then overwrite those defaults.
            this.initWithChannelType(EnChannelType.getChannelType(type));

            // 2.测量跳过标志
            mIsSkipMeasurement = dict.get("isSkipMeasurement").getAsBoolean();
            // A missing delay or trim falls back to 0. archive writes both as strings, which
            // getAsFloat parses back.
            if (dict.has("delayAdjustment")) {
                mDelayAdjustment = dict.get("delayAdjustment").getAsFloat();
            } else {
                mDelayAdjustment = 0.0f;
            }
            // 3.commandId
            mCommandId = dict.get("commandId").getAsString();
            if (dict.has("trimAdjustment")) {
                mTrimAdjustment = dict.get("trimAdjustment").getAsFloat();
            } else {
                mTrimAdjustment = 0.0f;
            }
            // 4.channelReport
            ChannelReport channelReport = parseJsonChannelReport(dict);
            // parseJsonChannelReport never returns null, so setSpeakerConfig runs on every
            // unarchive. A None connection then forces mIsSkipMeasurement to true over the value
            // read above.
            this.mChannelReport = channelReport;
            if (null != mChannelReport) {
                setSpeakerConfig(mChannelReport.getEnSpeakerConnect());
            }
            showLog(mChannelReport);
            
            // 5.responseData
            JsonObject responseData = dict.get("responseData").getAsJsonObject();
            // Replaces the whole response map, discarding any entries set earlier with
            // setResponseData.
            mResponseData = parseResponseData(responseData);

            // 6.此通道的Midrange Compensation开关
            mIsMidrangeCompensation = dict.get("midrangeCompensation").getAsBoolean();
            
            // 7.此通道的Frequency Range & Roll-off
            mFrequencyRangeRolloff = dict.get("frequencyRangeRolloff").getAsFloat();
            // Out-of-range stored values fall back to 20000, so 25000 or 10 become 20000, while
            // 250 and 20 are kept. A subwoofer's 250 default from initWithChannelType is also
            // replaced by the stored value.
            if ((20.0f > mFrequencyRangeRolloff) || (20000.0f < mFrequencyRangeRolloff)) {
                mFrequencyRangeRolloff = 20000.0f;
            }

            // 8.自定义距离（没有发生修改时dictionary中没有此项而非为null）
            if (dict.has("customDistance")) {
                // Distance and level keep their current value when the key is absent, because
                // initWithChannelType does not clear them; an explicit JSON null clears them.
                // archive writes distance as a number, and getAsString returns it as text, so 3.5
                // becomes "3.5".
                if (dict.get("customDistance").isJsonNull()) {
                    mCustomDistance = null;
                } else {
                    mCustomDistance = dict.get("customDistance").getAsString();
                }
            }

            // 9.自定义电平（没有发生修改时dictionary中没有此项而非为null）
            if (dict.has("customLevel")) {
                if (dict.get("customLevel").isJsonNull()) {
                    mCustomLevel = null;
                } else {
                    mCustomLevel = dict.get("customLevel").getAsString();
                }
            }
            // 10.自定义目标曲线的控制点
            if (dict.has("customTargetCurvePoints")) {
                // Each element is text like "{250.0, -3.0}", matching archive's format. The text
                // is split on the comma, the braces are stripped and the parts trimmed, giving x
                // 250.0 and y -3.0. Text without a comma makes val[1] throw
                // ArrayIndexOutOfBoundsException, and non-numeric parts throw
                // NumberFormatException; neither is caught here.
                JsonArray customTargetCurvePoints =  dict.get("customTargetCurvePoints").getAsJsonArray();
                int size = customTargetCurvePoints.size();
                List<CGPoint> cgPoints = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    String[] val = customTargetCurvePoints.get(i).getAsString().split(",") ;
                    float x = Float.valueOf(val[0].replace("{","").trim());
                    float y = Float.valueOf(val[1].replace("}","").trim());
                    cgPoints.add(new CGPoint(x, y));
                }
                // An empty array changes nothing. Otherwise the current points and one new history
                // entry get separate copies, so editing the current points does not alter that
                // history entry.
                if (cgPoints.size() > 0) {
                    mCustomTargetCurvePoints = new ArrayList<>(cgPoints);
                    mCustomTargetCurvePointsHistory.add(new ArrayList(cgPoints));
                }
            }

            // 11.修改后crossover （没有发生修改时dictionary中没有此项而非为null）
            if (dict.has("customCrossover")) {
                // Unlike distance and level, crossover and speaker type are reset to null when the
                // key is absent.
                if (dict.get("customCrossover").isJsonNull()) {
                    setCustomCrossover(null);
                } else {
                    setCustomCrossover(dict.get("customCrossover").getAsString());
                }
            } else {
                setCustomCrossover(null);
            }

            // 12.修改后speaker size（没有发生修改时dictionary中没有此项而非为null）
            if (dict.has("customSpeakerType")) {
                if (dict.get("customSpeakerType").isJsonNull()) {
                    setCustomSpeakerType(null);
                } else {
                    setCustomSpeakerType(dict.get("customSpeakerType").getAsString());
                }
            } else {
                setCustomSpeakerType(null);
            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-null report. The report unarchive passes comes from parseJsonChannelReport,
     * which never returns null.
     */
    private void showLog(ChannelReport channelReport) {
        LogUtil.d("speakerConnect = "  + String.valueOf(channelReport.getEnSpeakerConnect()));
        LogUtil.d("reversePolarity = "  + channelReport.isReversePolarity());
        LogUtil.d("distance = " +  channelReport.getDistance());
    }

    /**
     * 获取
     * enSpeakerConnect.intValue = 0; isReversePolarity.BOOLValue = 0; distance.floatValue = 0
     * @param dict
     * @return
     */
    private ChannelReport parseJsonChannelReport(JsonObject dict) {
        // When "channelReport" is absent, the report gets a null connect value, false polarity and
        // 0 distance; without "enSpeakerConnect" only the connect value is null. This method never
        // returns null.
        EnSpeakerConnect connect = null;
        boolean reversePolarity = false;
        float distance = 0.0f;

        try {
            if (dict.has("channelReport")) {
                JsonObject channelReport = dict.get("channelReport").getAsJsonObject();

                if (channelReport.has("enSpeakerConnect")) {
                    // The stored number is the enum ordinal, as archive writes it. An index
                    // outside EnSpeakerConnect.values() throws ArrayIndexOutOfBoundsException,
                    // which the JsonParseException catch does not handle.
                    int speakerConnect = channelReport.get("enSpeakerConnect").getAsInt();
                    connect = EnSpeakerConnect.values()[speakerConnect];
                }

                // Once channelReport is present, polarity and distance are required. A missing key
                // makes get return null and the call throw NullPointerException.
                reversePolarity = channelReport.get("isReversePolarity").getAsBoolean();

                distance = channelReport.get("distance").getAsFloat();
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            // Only distance is reset; a polarity read before the failure is kept.
            distance = 0.0f;
        }
        // When the report or its connect value is absent, the connect value stays null, so the caller's
        // setSpeakerConfig leaves the skip flag alone.
        return new ChannelReport(connect, reversePolarity, distance, null, 1.0f);
    }

    /**
     * 获取float队列
     */
    private ArrayList<Float> parseCapitalFloatArrayList(JsonArray jsonDataArray, String tag) {
        // Any element that failed to parse is left null in the returned list.
        Float[] floats = parseCapitalFloatArray(jsonDataArray, tag);
        return new ArrayList<Float>(Arrays.asList(floats));
    }

    /**
     * { "0" : [ float * X ] , "1" : [ float * X ] ... }
     */
    private TreeMap<Integer, float[]> parseResponseData(JsonObject jsonDataArray) {
        // Keys are looked up as "0", "1" and so on up to size minus 1, so the data must use
        // consecutive indices from 0. For example, {"0":[...],"2":[...]} has size 2 and looks up
        // "1"; get returns null there, and getAsJsonArray on that null throws
        // NullPointerException.
        TreeMap<Integer , float[]> treeMap = new TreeMap<>();

        for(int i = 0 ; i < jsonDataArray.size() ; ++i){
            try {
                JsonArray position = jsonDataArray.get(String.valueOf(i)).getAsJsonArray();
                if(null != jsonDataArray){
                    int size = position.size();
                    float[] flocation = new float[size];
                    for(int j = 0; j < size; ++j){
                        // archive writes the values as strings, and getAsFloat parses them back,
                        // so "-3.5" becomes -3.5f.
                        flocation[j] = position.get(j).getAsFloat();
                    }
                    treeMap.put(i, flocation);
                }
            } catch (JsonParseException e) {
                // A value that fails to parse drops its whole position from the map, because the
                // put is skipped.
                e.printStackTrace();
            }
        }
        return treeMap;
    }

    /**
     * float [ value ]
     */
    private Float[] parseCapitalFloatArray(JsonArray jsonDataArray, String tag) {
        int size = jsonDataArray.size();
        Float[] floats = new Float[size];
        for (int i = 0; i < size; i++) {
            try {
                // Elements that fail to parse stay null in the Float array rather than 0.
                floats[i] = jsonDataArray.get(i).getAsFloat();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return floats;
    }

    /**
     * 归档
     * @param dict
     */
    void archive(JsonObject dict) {

        // Writes keys in the order unarchive reads them. getChannelType must be non-null, so the
        // channel has to be initialised first.
        try {
            // 1.channelType
            dict.add("enChannelType", new Gson().toJsonTree(getChannelType().getChannelIndex()));

            // 2.测量跳过标志
            dict.add("isSkipMeasurement", new Gson().toJsonTree(mIsSkipMeasurement));

            // 3.commandId
            dict.add("delayAdjustment", new Gson().toJsonTree(String.valueOf(mDelayAdjustment)));
            // Delay and trim are written as strings such as "1.5", while roll-off below is written
            // as a number.
            dict.add("commandId", new Gson().toJsonTree(getCommandId()));
            dict.add("trimAdjustment", new Gson().toJsonTree(String.valueOf(mTrimAdjustment)));

            // 4.channelReport
            JsonObject channelReport = null;
            // A null report writes no channelReport key, and a null connection writes no
            // enSpeakerConnect key. The ordinal written here is the index parseJsonChannelReport
            // uses to look the value back up in values().
            if (null != mChannelReport) {
                channelReport = new JsonObject();
                if (null != mChannelReport.getEnSpeakerConnect()) {
                    channelReport.add("enSpeakerConnect", new Gson().toJsonTree(mChannelReport.getEnSpeakerConnect().ordinal()));
                }
                channelReport.add("isReversePolarity", new Gson().toJsonTree(mChannelReport.isReversePolarity()));
                channelReport.add("distance", new Gson().toJsonTree(mChannelReport.getDistance()));
                dict.add("channelReport", new Gson().toJsonTree(channelReport));
            }

            // 5.responseData
            JsonObject responseData = new JsonObject();
            TreeMap<Integer, float[]> treeMap = getResponseDataMap();
            for (Integer key : treeMap.keySet()) {
                int position = key.intValue();
                float[] location = treeMap.get(key);
                JsonArray valuesArray = new JsonArray();
                for (float value : location) {
                    // Each value is written as a string under the position's decimal key, so -3.5f
                    // becomes "-3.5"; parseResponseData reads it back with getAsFloat.
                    valuesArray.add(String.valueOf(value));
                }
                responseData.add(String.valueOf(position), new Gson().toJsonTree(valuesArray));
            }
            dict.add("responseData", new Gson().toJsonTree(responseData));

            // 6.曲线对应的滤波器数据
            JsonObject referenceCurveDictionary = new JsonObject();
            // Only the reference filter is saved, since getCurveFilter maps HighFrequencyRollOff1
            // to mReferenceCurveFilter. Any of the five lists that is null is skipped.
            if (null != getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1)) {
                // 6.1
                ArrayList<Float> dispLargeData = getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1).getDispLargeData();
                if (null != dispLargeData) {
                    JsonArray largeJsonArray = new JsonArray();
                    for (Float value : dispLargeData) {
                        largeJsonArray.add(String.valueOf(value));
                    }
                    referenceCurveDictionary.add("DispLargeData", new Gson().toJsonTree(largeJsonArray));
                }

                // 6.2
                ArrayList<Float> dispSmallData = getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1).getDispSmallData();
                if (null != dispSmallData) {
                    JsonArray smallJsonArray = new JsonArray();
                    for (Float value : dispSmallData) {
                        smallJsonArray.add(String.valueOf(value));
                    }
                    referenceCurveDictionary.add("DispSmallData", new Gson().toJsonTree(smallJsonArray));
                }

                // 6.3
                ArrayList<Float> coefficient32kHz = getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1).getCoefficient32kHz();
                if (null != coefficient32kHz) {
                    JsonArray coefficientJsonArray = new JsonArray();
                    for (Float value : coefficient32kHz) {
                        coefficientJsonArray.add(String.valueOf(value));
                    }
                    referenceCurveDictionary.add("Coefficient32kHz", new Gson().toJsonTree(coefficientJsonArray));
                }

                // 6.4
                ArrayList<Float> coefficient441kHz = getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1).getCoefficient441kHz();
                if (null != coefficient441kHz) {
                    JsonArray coefficientJsonArray441k = new JsonArray();
                    for (Float value : coefficient441kHz) {
                        coefficientJsonArray441k.add(String.valueOf(value));
                    }
                    referenceCurveDictionary.add("Coefficient441kHz", new Gson().toJsonTree(coefficientJsonArray441k));
                }

                // 6.5
                ArrayList<Float> coefficient48kHz = getCurveFilter(EnTargetCurveType_HighFrequencyRollOff1).getCoefficient48kHz();
                if (null != coefficient48kHz) {
                    JsonArray coefficientJsonArray48k = new JsonArray();
                    for (Float value : coefficient48kHz) {
                        coefficientJsonArray48k.add(String.valueOf(value));
                    }
                    referenceCurveDictionary.add("Coefficient48kHz", new Gson().toJsonTree(coefficientJsonArray48k));
                }
            }
            // Written as an empty object when there is no reference filter.
            dict.add("referenceCurveFilter", new Gson().toJsonTree(referenceCurveDictionary));
            
            // 7.此通道的Midrange Compensation开关
            dict.add("midrangeCompensation", new Gson().toJsonTree(mIsMidrangeCompensation));
            
            // 8.此通道的Frequency Range & Roll-off
            dict.add("frequencyRangeRolloff", new Gson().toJsonTree(mFrequencyRangeRolloff));
            
            // 9.自定义距离
            if (null != mCustomDistance) {
                // 保存为浮点数
                dict.add("customDistance", new Gson().toJsonTree(Float.parseFloat(mCustomDistance)));
            }
            
            // 10.自定义电平
            // 保存为字符串
            dict.add("customLevel", new Gson().toJsonTree(mCustomLevel));

            // 11.自定义修改后crossover
            if (null != mCustomCrossover) {
                // Crossover and speaker type are left out when null, which unarchive reads back as
                // null.
                dict.add("customCrossover", new Gson().toJsonTree(mCustomCrossover));
            }

            // 12.自定义修改后speaker size
            if (null != mCustomSpeakerType) {
                dict.add("customSpeakerType", new Gson().toJsonTree(mCustomSpeakerType));
            }

            // 13.自定义目标曲线的控制点
            JsonArray customTargetCurvePoints  = new JsonArray();
            
            if (null != mCustomTargetCurvePoints) {
                int size = mCustomTargetCurvePoints.size();
                for (int i = 0; i < size; i++) { // cgpoint
                    // Each point becomes text like "{250.0, -3.0}" from Java's float-to-string
                    // conversion, which unarchive splits on the comma. A null list writes no key,
                    // so unarchive then leaves the points as they were.
                    customTargetCurvePoints.add("{" + mCustomTargetCurvePoints.get(i).x + ", " + mCustomTargetCurvePoints.get(i).y + "}");
                }
                dict.add("customTargetCurvePoints", new Gson().toJsonTree(customTargetCurvePoints));
            }

        } catch (JsonParseException e) {
            // Only JsonParseException is caught. Other exceptions, such as NumberFormatException
            // from a non-numeric custom distance, reach the caller.
            e.printStackTrace();
        }

    }
    
    FilterData getCurveFilter(EnTargetCurveType type) {

        // Both roll-off variants share one reference filter, and other types return null. A null
        // type makes the switch throw NullPointerException.
        switch (type) {
        
        // 无滤波器
        case EnTargetCurveType_Flat:
            return mFlatCurveFilter;
            
        case EnTargetCurveType_HighFrequencyRollOff1:
        case EnTargetCurveType_HighFrequencyRollOff2:
            return mReferenceCurveFilter;
            
        default:
            break;
        }
        
        return null;
    }

    /**
     * @return mutable
     */
    FilterData getReferenceCurveFilter() {
        return mReferenceCurveFilter;
    }

    /**
     * @param mutable the mReferenceCurveFilter to set
     */
    void setReferenceCurveFilter(FilterData mutable) {
        this.mReferenceCurveFilter = mutable;
    }

    /**
     * @return mutable
     */
    FilterData getFlatCurveFilter() {
        return mFlatCurveFilter;
    }

    /**
     * @param mutable the mFlatCurveFilter to set
     */
    void setFlatCurveFilter(FilterData mutable) {
        this.mFlatCurveFilter = mutable;
    }

    public String getCommandId() {
        return mCommandId;
    }

    public void setCommandId(String commandId) {
        this.mCommandId = commandId;
    }

    /**
     * @return the mChannelReport
     */
    public ChannelReport getChannelReport() {
        return mChannelReport;
    }

    /**
     * @param mChannelReport the mChannelReport to set
     */
    void setChannelReport(ChannelReport mChannelReport) {
        this.mChannelReport = mChannelReport;
    }
    
    void setResponseData(int index, float[] responseData) {
        LogUtil.d("GetResponse position  " + index);
        // Replaces any earlier data at that index. The map keeps indices sorted, which fixes the
        // order in which archive writes them.
        mResponseData.put(index, responseData);
    }

    /**
     * @return the mSpeakerConfig
     */
    public EnSpeakerConnect getSpeakerConfig() {
        return mSpeakerConfig;
    }

    /**
     * @param enSpeakerConnect the mSpeakerConfig to set
     */
    public void setSpeakerConfig(EnSpeakerConnect enSpeakerConnect) {
        this.mSpeakerConfig = enSpeakerConnect;

        // Only None changes the skip flag. Other values never clear a skip that was set earlier,
        // and null leaves the flag as it is.
        if (EnSpeakerConnect_None == enSpeakerConnect) {
            mIsSkipMeasurement = true;
        }
    }

    /**
     * Starts null and is set only through setSpeakerConfig, including when unarchive calls it.
     */
    private EnSpeakerConnect mSpeakerConfig;

    /**
     * @return the mFrequencyRangeRolloff
     */
    public float getFrequencyRangeRolloff() {
        return mFrequencyRangeRolloff;
    }

    /**
     * @param mFrequencyRangeRolloff the mFrequencyRangeRolloff to set
     */
    void setFrequencyRangeRolloff(float mFrequencyRangeRolloff) {
        // No range check here, unlike unarchive, which resets values outside 20 to 20000 to 20000.
        this.mFrequencyRangeRolloff = mFrequencyRangeRolloff;
    }
    
    float getTrimAdjust() {
        return mTrimAdjustment;
    }

    void setTrimAdjust(float adjustment) {
        mTrimAdjustment = adjustment;
    }
    
    float getDelayAdjust() {
        return mDelayAdjustment;
    }

    void setDelayAdjust(float adjustment) {
        mDelayAdjustment = adjustment;
    }

    public List<List<CGPoint>> getCustomTargetCurvePointsHistory() {
        // Returns the live list, which is null before initWithChannelType runs.
        return mCustomTargetCurvePointsHistory;
    }

    public void setCustomTargetCurvePointsHistory(int index, List<CGPoint> customTargetCurvePoints) {
        // Inserts rather than replaces, so entries at and after index shift up by one. index must
        // be between 0 and the current size, otherwise IndexOutOfBoundsException is thrown.
        mCustomTargetCurvePointsHistory.add(index, customTargetCurvePoints);
    }

    public boolean hasCustomTargetCurveHistory() {
        // Handles a null list, so it can be called before initWithChannelType.
        if ((mCustomTargetCurvePointsHistory != null) && mCustomTargetCurvePointsHistory.size() > 0) {
            return true;
        }
        return false;
    }

    public String enSpeakerConnectToString(EnSpeakerConnect enSpeakerConnect) {
        String speakerConnect = null;
        if (enSpeakerConnect == null) {
            return speakerConnect;
        }

        // Wireless and WirelessStereo fall to default and give null, although
        // speakerConnectStringToEnSpeakerConnect accepts their names.
        switch (enSpeakerConnect) {
            case EnSpeakerConnect_Small: {
                speakerConnect = "S";
                break;
            }
            case EnSpeakerConnect_Large: {
                speakerConnect = "L";
                break;
            }
            case EnSpeakerConnect_Exist: {
                speakerConnect = "E";
                break;
            }
            case EnSpeakerConnect_None: {
                speakerConnect = "N";
                break;
            }
            default:
                break;
        }

        return speakerConnect;
    }
}
