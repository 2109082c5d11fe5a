package com.galtator.appmarket;

/**
 * 应用资源索引类，按资源类型分组
 */
public final class R {
  private R() {}

  /** 自定义属性资源索引类 */
  public static final class attr {
    /**
     * 进度条颜色属性
     * 
     * <p>
     * 可通过XML布局文件的以下属性引用：
     * <ul>
     * <li><code>{@code app:progressColor="value"}</code></li>
     * </ul>
     */
    public static final int progressColor = 2130904026;

    private attr() {}
  }

  /** 颜色资源索引类 */
  public static final class color {
    /** 应用列表文本颜色 */
    public static final int app_list_text_color = 2131034149;

    /** 背景色_4 */
    public static final int background_4 = 2131034150;

    /** 黑色 */
    public static final int black = 2131034155;

    /** 空白_B1 */
    public static final int blank_b1 = 2131034156;

    /** 蓝色_B1 */
    public static final int blue_b1 = 2131034157;

    /** 蓝色_B2 */
    public static final int blue_b2 = 2131034158;

    /** 下载按钮背景色 */
    public static final int download_bg_color = 2131034215;

    /** 灰色_B1 */
    public static final int gray_b1 = 2131034243;

    /** 灰色_B2 */
    public static final int gray_b2 = 2131034244;

    /** 灰色_B3 */
    public static final int gray_b3 = 2131034245;

    /** 首页搜索框背景色 */
    public static final int home_search_view_bg = 2131034248;

    /** 首页标签选中颜色 */
    public static final int home_tab_selected_color = 2131034249;

    /** 首页标签未选中颜色 */
    public static final int home_tab_un_selected_color = 2131034250;

    /** 启动图标背景色 */
    public static final int ic_launcher_background = 2131034251;

    /** 已安装按钮背景色 */
    public static final int installed_btn_bg_color = 2131034252;

    /** 打开按钮背景色 */
    public static final int open_btn_bg_color = 2131034729;

    /** 紫色200 */
    public static final int purple_200 = 2131034740;

    /** 紫色500 */
    public static final int purple_500 = 2131034741;

    /** 紫色700 */
    public static final int purple_700 = 2131034742;

    /** 搜索框提示文本颜色 */
    public static final int search_hint_color = 2131034746;

    /** 搜索框文本颜色 */
    public static final int search_text_color = 2131034747;

    /** 主标题颜色 */
    public static final int t1_color = 2131034759;

    /** 青色200 */
    public static final int teal_200 = 2131034760;

    /** 青色700 */
    public static final int teal_700 = 2131034761;

    /** 次标题颜色 */
    public static final int text_color_2 = 2131034765;

    /** 默认文本颜色 */
    public static final int text_default = 2131034766;

    /** 主题色 */
    public static final int theme_color = 2131034767;

    /** 提示文本颜色 */
    public static final int vm_hint_color = 2131034795;

    /** 内容文本颜色 */
    public static final int vm_text_color = 2131034796;

    /** 白色 */
    public static final int white = 2131034797;

    private color() {}
  }

  /** 可绘制资源索引类 */
  public static final class drawable {
    /** 应用更新按钮背景 */
    public static final int app_update_bg_button = 2131165278;

    /** 应用更新对话框默认背景 */
    public static final int app_update_dialog_default = 2131165281;

    /** 通用对话框背景 */
    public static final int common_dialog_bg = 2131165296;

    /** 下载按钮背景 */
    public static final int download_btn_bg = 2131165302;

    /** 下载分层列表进度条 */
    public static final int download_layer_list_progress = 2131165303;

    /** 下载级别列表按钮 */
    public static final int download_level_list_btn = 2131165304;

    /** 下载8dp圆角背景 - E5F5FF */
    public static final int download_shape_radius_8_e5f5ff = 2131165305;

    /** 下载圆形背景 - 47B2F8 */
    public static final int download_shape_round_47b2f8 = 2131165306;

    /** 下载圆形背景 - 47B2F8透明度80% */
    public static final int download_shape_round_cc47b2f8 = 2131165307;

    /** 下载圆形描边背景 - 描边1dp 47B2F8 内部透明 */
    public static final int download_shape_round_stoke_1_47b2f8_solid_00000000 = 2131165308;

    /** 下载圆形描边背景 - 描边1dp C8C9CC 内部透明 */
    public static final int download_shape_round_stroke_1_c8c9cc_solid_00000000 = 2131165309;

    /** 下载主题色形状背景 */
    public static final int download_shape_theme_color = 2131165310;

    /** 下载关闭按钮图标 */
    public static final int download_sic_close = 2131165311;

    /** 下载描边1dp ACB2BF */
    public static final int download_stroke_1_acb2bf = 2131165312;

    /** 首页搜索框背景 */
    public static final int home_search_bg = 2131165313;

    /** 启动器背景图标 */
    public static final int ic_launcher_background = 2131165320;

    /** 已安装按钮背景 */
    public static final int installed_btn_bg = 2131165332;

    /** 打开按钮背景 */
    public static final int open_btn_bg = 2131165374;

    /** 取消按钮涟漪背景 */
    public static final int ripple_btn_bg_cancel = 2131165375;

    /** 默认按钮选择器 */
    public static final int selector_default_button = 2131165376;

    /** 底部弹窗背景形状 */
    public static final int shape_bottom_sheet_bg = 2131165377;

    /** 下载按钮形状背景 */
    public static final int shape_download_btn_bg = 2131165378;

    /** 圆形背景 - CCDDFF */
    public static final int shape_round_ccddff = 2131165379;

    /** 圆形背景 - FF3071F2 */
    public static final int shape_round_ff3071f2 = 2131165380;

    /** 开关拇指形状 */
    public static final int shape_switch_thumb = 2131165381;

    /** 开关关闭状态轨道形状 */
    public static final int shape_switch_track_close = 2131165382;

    /** 开关打开状态轨道形状 */
    public static final int shape_switch_track_open = 2131165383;

    /** 开关轨道选择器 */
    public static final int shape_switch_track_selector = 2131165384;

    /** 界面图标工具栏返回按钮 */
    public static final int ui_sic_toolbar_back = 2131165408;

    private drawable() {}
  }

  /** ID资源索引类 */
  public static final class id {
    /** 操作栏容器 */
    public static final int action_bar_container = 2131230813;

    /** 应用图标 */
    public static final int app_icon = 2131230844;

    /** 应用列表容器 */
    public static final int app_list = 2131230845;

    /** 应用名称 */
    public static final int app_name = 2131230846;

    /** 自动删除安装包 */
    public static final int auto_delete_package = 2131230856;

    /** 按钮容器 */
    public static final int button_container = 2131230880;

    /** 取消任务 */
    public static final int cancel_task = 2131230889;

    /** 搜索历史标签 */
    public static final int cg_history = 2131230897;

    /** 热门搜索标签 */
    public static final int cg_hot = 2131230898;

    /** 热门搜索容器 */
    public static final int cl_hot_search = 2131230913;

    /** 搜索历史容器 */
    public static final int cl_search_history = 2131230914;

    /** 约束布局 */
    public static final int constraint = 2131230928;

    /** 当前进度 */
    public static final int current_progress = 2131230940;

    /** 下载描述 */
    public static final int download_des = 2131230969;

    /** 下载文件名 */
    public static final int download_file_name = 2131230970;

    /** 下载标题 */
    public static final int download_title = 2131230971;

    /** 文件图标 */
    public static final int file_icon = 2131231013;

    /** Fragment容器 */
    public static final int fragment_container = 2131231036;

    /** 下载图标 */
    public static final int icon_download = 2131231069;

    /** 清除历史图标 */
    public static final int iv_clear_history = 2131231099;

    /** 图标 */
    public static final int iv_icon = 2131231100;

    /** 进度按钮 */
    public static final int progress_button = 2131231246;

    /** 进度状态 */
    public static final int progress_status = 2131231249;

    /** 进度副标题 */
    public static final int progress_subtitle = 2131231250;

    /** 频道列表 */
    public static final int rv_channel = 2131231270;

    /** 下载列表 */
    public static final int rv_download = 2131231271;

    /** 搜索视图 */
    public static final int search_view = 2131231292;

    /** 应用列表刷新 */
    public static final int srl_app_list = 2131231329;

    /** 底部标签布局 */
    public static final int tab_bottom = 2131231357;

    /** 标签布局 */
    public static final int tab_layout = 2131231358;

    /** 顶部标签布局 */
    public static final int tab_top = 2131231359;

    /** 工具栏返回 */
    public static final int toolbar_back = 2131231409;

    /** 取消文本 */
    public static final int tv_cancel = 2131231432;

    /** 频道名称 */
    public static final int tv_channel_name = 2131231433;

    /** 确认文本 */
    public static final int tv_confirm = 2131231434;

    /** 内容文本 */
    public static final int tv_content = 2131231435;

    /** 历史标题 */
    public static final int tv_history_title = 2131231437;

    /** 热门标题 */
    public static final int tv_hot_title = 2131231438;

    /** 搜索文本 */
    public static final int tv_search = 2131231444;

    /** 标题文本 */
    public static final int tv_title = 2131231448;

    /** 视图页 */
    public static final int viewpager = 2131231473;

    private id() {}
  }

  /** 布局资源索引类 */
  public static final class layout {
    /** 下载活动布局 */
    public static final int activity_download = 2131427390;

    /** 主活动布局 */
    public static final int activity_main = 2131427391;

    /** 搜索活动布局 */
    public static final int activity_search = 2131427394;

    /** 应用列表项布局 */
    public static final int app_list_item = 2131427397;

    /** 存储空间不足对话框 */
    public static final int dialog_insufficient_storage = 2131427421;

    /** 下载中项目布局 */
    public static final int download_item_downloading = 2131427422;

    /** 下载中标题项目 */
    public static final int download_item_downloading_title = 2131427423;

    /** 下载空项目 */
    public static final int download_item_empty = 2131427424;

    /** 应用列表片段 */
    public static final int fragment_app_list = 2131427425;

    /** 下载片段 */
    public static final int fragment_download = 2131427426;

    /** 子片段 */
    public static final int fragment_sub = 2131427429;

    /** 频道选择项 */
    public static final int item_channel_choose = 2131427430;

    /** 频道选择弹出布局 */
    public static final int popup_channel_choose = 2131427503;

    /** 进度按钮视图 */
    public static final int view_progress_button = 2131427534;

    private layout() {}
  }

  /** Mipmap图片资源索引类 */
  public static final class mipmap {
    /** 取消下载图标 */
    public static final int cancel_download = 2131558410;

    /** 下载空状态图标 */
    public static final int download_ic_download_empty = 2131558411;

    /** 应用图标 */
    public static final int ic_app = 2131558412;

    /** 应用图标2 */
    public static final int ic_app_2 = 2131558413;

    /** 默认图标 */
    public static final int ic_default_icon = 2131558414;

    /** 删除图标 */
    public static final int ic_delete = 2131558415;

    /** 游戏图标 */
    public static final int ic_game = 2131558416;

    /** 游戏图标2 */
    public static final int ic_game_2 = 2131558417;

    /** 启动图标 */
    public static final int ic_launcher = 2131558418;

    /** 启动图标变体 */
    public static final int ic_launcher_elf = 2131558419;

    /** 启动前景图标 */
    public static final int ic_launcher_foreground = 2131558420;

    /** 圆形启动图标 */
    public static final int ic_launcher_round = 2131558421;

    /** 圆形启动图标变体 */
    public static final int ic_launcher_round_elf = 2131558422;

    /** 圆形启动图标变体 */
    public static final int ic_launcher_round_vmos = 2131558423;

    /** 启动图标变体 */
    public static final int ic_launcher_vmos = 2131558424;

    /** 推荐图标 */
    public static final int ic_recomand = 2131558425;

    /** 推荐图标2 */
    public static final int ic_recomand_2 = 2131558426;

    /** 工具图标 */
    public static final int ic_tool = 2131558427;

    /** 工具图标2 */
    public static final int ic_tool_2 = 2131558428;

    /** 下载图标 */
    public static final int icon_download = 2131558429;

    /** 搜索图标 */
    public static final int search_icon = 2131558432;

    private mipmap() {}
  }

  /** 字符串资源索引类 */
  public static final class string {
    /** 应用名称 */
    public static final int app_name = 2131689531;

    /** 自动删除安装包 */
    public static final int auto_delete_package = 2131689546;

    /** 返回 */
    public static final int back = 2131689547;

    /** 字节后缀 */
    public static final int byteShort = 2131689562;

    /** 下载 */
    public static final int download = 2131689594;

    /** 重新下载 */
    public static final int download_again = 2131689595;

    /** 下载中心标题 */
    public static final int download_center_title = 2131689596;

    /** 下载计数 */
    public static final int download_count = 2131689597;

    /** 下载完成 */
    public static final int download_finish = 2131689598;

    /** 下载中 */
    public static final int downloading = 2131689599;

    /** 解压中 */
    public static final int extracting = 2131689612;

    /** 文件已删除 */
    public static final int file_deleted = 2131689615;

    /** 文件图标 */
    public static final int file_icon = 2131689616;

    /** 完成 */
    public static final int finish = 2131689617;

    /** 千兆字节后缀 */
    public static final int gigabyteShort = 2131689618;

    /** 安装 */
    public static final int install = 2131689621;

    /** 安装失败 */
    public static final int install_failed = 2131689622;

    /** 安装成功 */
    public static final int install_success = 2131689623;

    /** 安装中 */
    public static final int installing = 2131689624;

    /** 千字节后缀 */
    public static final int kilobyteShort = 2131689626;

    /** 兆字节后缀 */
    public static final int megabyteShort = 2131689663;

    /** 无内容显示 */
    public static final int nathing_to_show = 2131689700;

    /** 打开应用 */
    public static final int open_app = 2131689701;

    /** 安装包安装失败 */
    public static final int package_install_failed = 2131689702;

    /** 安装包已安装 */
    public static final int package_installed = 2131689703;

    /** 暂停 */
    public static final int pause = 2131689709;

    /** 等待中 */
    public static final int pending = 2131689710;

    /** 拍字节后缀 */
    public static final int petabyteShort = 2131689712;

    /** 请重试 */
    public static final int please_try_again = 2131689714;

    /** 移除下载 */
    public static final int remove_download = 2131689715;

    /** 搜索应用提示 */
    public static final int search_app_hint = 2131689716;

    /** 太字节后缀 */
    public static final int terabyteShort = 2131689736;

    private string() {}
  }

  /** 样式和主题资源索引类 */
  public static final class style {
    /** 基础主题 */
    public static final int Base_Theme_VmosAppMarket = 2131755121;

    /** 默认按钮样式 */
    public static final int DefaultButtonStyle = 2131755284;

    /** 应用主题 */
    public static final int Theme_VmosAppMarket = 2131755628;

    private style() {}
  }

  /**
   * 可样式化属性数组类
   */
  public static final class styleable {
    /**
     * 进度条颜色属性索引
     */
    public static final int ProgressButton_progressColor = 0;

    /**
     * 搜索视图可获取焦点属性索引
     */
    public static final int SearchView_android_focusable = 3;

    /**
     * 搜索视图提示文本属性索引
     */
    public static final int SearchView_android_hint = 5;

    /**
     * 搜索视图IME选项属性索引
     */
    public static final int SearchView_android_imeOptions = 9;

    /**
     * 搜索视图输入类型属性索引
     */
    public static final int SearchView_android_inputType = 8;

    /**
     * 搜索视图最大行数属性索引
     */
    public static final int SearchView_android_maxLines = 6;

    /**
     * 搜索视图最大宽度属性索引
     */
    public static final int SearchView_android_maxWidth = 4;

    /**
     * 搜索视图单行属性索引
     */
    public static final int SearchView_android_singleLine = 7;

    /**
     * 搜索视图文本颜色属性索引
     */
    public static final int SearchView_android_textColor = 1;

    /**
     * 搜索视图文本颜色提示属性索引
     */
    public static final int SearchView_android_textColorHint = 2;

    /**
     * 搜索视图文本大小属性索引
     */
    public static final int SearchView_android_textSize = 0;

    /**
     * 搜索视图关闭图标属性索引
     */
    public static final int SearchView_closeIcon = 10;

    /**
     * 搜索视图提交图标属性索引
     */
    public static final int SearchView_commitIcon = 11;

    /**
     * 搜索视图默认查询提示属性索引
     */
    public static final int SearchView_defaultQueryHint = 12;

    /**
     * 搜索视图前往图标属性索引
     */
    public static final int SearchView_goIcon = 13;

    /**
     * 搜索视图默认图标化属性索引
     */
    public static final int SearchView_iconifiedByDefault = 14;

    /**
     * 搜索视图布局属性索引
     */
    public static final int SearchView_layout = 15;

    /**
     * 搜索视图查询背景属性索引
     */
    public static final int SearchView_queryBackground = 16;

    /**
     * 搜索视图查询提示属性索引
     */
    public static final int SearchView_queryHint = 17;

    /**
     * 搜索视图搜索提示图标属性索引
     */
    public static final int SearchView_searchHintIcon = 18;

    /**
     * 搜索视图搜索图标属性索引
     */
    public static final int SearchView_searchIcon = 19;

    /**
     * 搜索视图提交背景属性索引
     */
    public static final int SearchView_submitBackground = 20;

    /**
     * 搜索视图建议行布局属性索引
     */
    public static final int SearchView_suggestionRowLayout = 21;

    /**
     * 搜索视图语音图标属性索引
     */
    public static final int SearchView_voiceIcon = 22;

    /**
     * 进度按钮属性数组
     */
    public static final int[] ProgressButton = {2130904026};

    /**
     * 搜索视图属性数组
     */
    public static final int[] SearchView = {16842901, 16842904, 16842906, 16842970, 16843039, 16843088, 16843091, 16843101,
        16843296, 16843364, 2130903327, 2130903386, 2130903448, 2130903607, 2130903639, 2130903703, 2130904068, 2130904069,
        2130904121, 2130904122, 2130904427, 2130904436, 2130904709};

    private styleable() {}
  }

  /** XML资源索引类 */
  public static final class xml {
    /** 备份规则 */
    public static final int backup_rules = 2131886081;

    /** 数据提取规则 */
    public static final int data_extraction_rules = 2131886082;

    private xml() {}
  }
}
