package com.quavozo.app;

public final class R {
    public static final class id {
		public static final int rgReason=0x7f050055;

        public static final int prizeLayout = 0x7f0501b8;
        public static final int prizeTime = 0x7f0506a6;
        public static final int prize_head_iv = 0x7f0505fd;
        public static final int prize_info = 0x7f050607;
        public static final int prize_info_custom_view = 0x7f050602;
        public static final int prize_introduction = 0x7f050673;
        public static final int prize_name = 0x7f0503f0;
        public static final int prize_num_tv = 0x7f050190;
        public static final int prize_number = 0x7f0503f1;
        public static final int prize_rule = 0x7f0506a3;
        public static final int prize_tel_tv = 0x7f0505fe;
        public static final int prize_time = 0x7f0503f2;
        public static final int prize_time_tv = 0x7f05018b;
        public static final int prize_title = 0x7f0503ef;
        public static final int prizer_custom_more = 0x7f050600;
        public static final int prizer_tv = 0x7f050188;
        public static final int pro_anquan = 0x7f050729;
        public static final int pro_info = 0x7f050728;
        public static final int probar = 0x7f0501ae;
        public static final int progressBar = 0x7f05048e;
        public static final int progressView = 0x7f050685;
        public static final int progress_bar_parent = 0x7f050833;
        
        public static final int property = 0x7f0503fa;
        public static final int pub_house_OnLine = 0x7f05035b;
        public static final int pub_house_Title = 0x7f0501bd;
        public static final int pub_house_offLine = 0x7f05035c;
        public static final int publishBtn = 0x7f0500b9;
        public static final int publishDesc = 0x7f05052c;
        public static final int publishFigthRent = 0x7f050475;
        public static final int publishFigthRentHouse = 0x7f050474;
        public static final int publishHouse = 0x7f050078;
        
        public static final int publishSuccessView = 0x7f0506c7;
        public static final int publishText = 0x7f0500c0;
        public static final int purchasing = 0x7f050666;
        public static final int putMoney = 0x7f05086d;
        public static final int py_title = 0x7f050741;
        public static final int qqNumber = 0x7f050429;
        public static final int qrCodeView = 0x7f05014f;
        public static final int queryFac = 0x7f050755;
        public static final int queryMore = 0x7f050574;
        
        public static final int query_data = 0x7f050869;
        public static final int query_data_view = 0x7f050866;
        public static final int query_detail = 0x7f050695;
        public static final int query_main_view = 0x7f050868;
        public static final int query_up_down = 0x7f050867;
        public static final int quickly_findroom = 0x7f0507be;
        public static final int quyu = 0x7f050507;

        public static final int qzText01 = 0x7f050378;
        public static final int qzText02 = 0x7f050379;
        public static final int qzText03 = 0x7f05037a;

        public static final int qzText04 = 0x7f05037b;

        public static final int qzText05 = 0x7f05037c;
        public static final int r_1 = 0x7f05068d;
        public static final int r_2 = 0x7f05068e;
        public static final int r_3 = 0x7f050690;
        public static final int r_4 = 0x7f05068f;
        public static final int radioAlipay = 0x7f0501da;
        public static final int radioBalance = 0x7f0501de;
        public static final int radioBtn1 = 0x7f050040;
        public static final int radioBtn2 = 0x7f050041;
        public static final int radioBtn3 = 0x7f050042;
        public static final int radioBtn4 = 0x7f050373;
        public static final int radioBtn5 = 0x7f050374;
        public static final int radioBtn6 = 0x7f0503b4;
        public static final int radioBtn7 = 0x7f0503b5;
        public static final int radioBtn8 = 0x7f0503b6;
        public static final int radioGroup = 0x7f05003f;

        public static final int radioHouseTypeBtn1 = 0x7f050536;

        public static final int radioHouseTypeBtn2 = 0x7f050537;
        public static final int radioJD = 0x7f0501db;
        public static final int radioKB = 0x7f0501df;
        public static final int radioPrincipal = 0x7f0501e0;
        public static final int radioUnion = 0x7f0501dd;

        public static final int radioWeixin = 0x7f0501dc;

        public static final int radiokq = 0x7f0501d9;

        public static final int radio_group = 0x7f050162;

        public static final int rate = 0x7f050870;
        public static final int rating = 0x7f0505fc;

        public static final int rb_vip_virtual_equity = 0x7f050163;

        public static final int rb_landlord_virtual_equity = 0x7f050164;

        public static final int rb_diamond_vip_virtual_equity = 0x7f050165;

		public static final int ratingBar=0x7f050628;
        public static final int ratingBar1 = 0x7f050073;
        public static final int rating_bar = 0x7f05005d;

        public static final int readName = 0x7f0503cd;
        public static final int readme = 0x7f0504f9;
        public static final int readmeMore = 0x7f0504fa;
        public static final int realName=0x7f0502cc;
        public static final int realNameEdit = 0x7f050437;
        public static final int realNameHint = 0x7f050438;
        public static final int realNameLayout = 0x7f050436;

        public static final int reason=0x7f050339;

        public static final int recMobile = 0x7f050201;
        public static final int recView = 0x7f050200;
        public static final int receiptLink = 0x7f050199;
        public static final int recent_publish = 0x7f050675;
        public static final int rechargeInfoText = 0x7f050209;
        public static final int rechargeKbEdit = 0x7f050375;
        public static final int rechargeMoneyEdit = 0x7f050371;
        public static final int rechargeView = 0x7f05002e;
        public static final int recommendState = 0x7f050324;
        public static final int recommendedId = 0x7f05020c;
        public static final int recommendedRecords = 0x7f050338;
        public static final int recommendedTime = 0x7f05020d;
        public static final int recommended_list = 0x7f0502d1;
        public static final int record_text = 0x7f0507b9;
        public static final int redDeat = 0x7f050214;
        public static final int redName = 0x7f050215;
        public static final int redPackagePriceText = 0x7f05037f;
        public static final int redPrice = 0x7f050216;
        public static final int reducePeople = 0x7f050756;
        public static final int refreshCodeImage = 0x7f050262;
        public static final int registTypeGroup=0x7f050718;
        public static final int register = 0x7f050353;
        public static final int relChangeNickName = 0x7f050129;
        public static final int relLogo = 0x7f050126;
        public static final int relMore = 0x7f050573;
        public static final int rel_dialog = 0x7f05046b;
        public static final int rel_price = 0x7f0500b3;
        
        public static final int remain_need_tv = 0x7f05060d;
        public static final int remain_tv = 0x7f05061b;
        public static final int remark = 0x7f0501a8;
        public static final int renovation = 0x7f0504f3;
        public static final int renovationLayout = 0x7f05052d;
        public static final int rentHouseType = 0x7f050534;
        public static final int rentHouseTypeRadioGroup = 0x7f050535;
        public static final int rentMoney = 0x7f050531;
        public static final int rentMoneyEdit = 0x7f05022d;
        public static final int rentMoneyLayout = 0x7f050530;
        public static final int rentMoneyRadioGroup = 0x7f05022c;
        public static final int rentMoneyView = 0x7f05014a;
        public static final int rentPrice = 0x7f0501a7;
        public static final int rentType = 0x7f0502b3;
        public static final int rentTypeContainer = 0x7f05052e;
        public static final int rentTypeRadioGroup = 0x7f05052f;
        public static final int rentTypes = 0x7f05055b;
        
        public static final int rent_city = 0x7f05044d;

        public static final int rent_money_desc = 0x7f0506d2;
        public static final int rent_need_gender = 0x7f0501d3;

        public static final int rent_need_job = 0x7f0501d4;

        public static final int rent_recommend = 0x7f0505e4;
        
        public static final int rent_room_type0 = 0x7f050455;

        public static final int rent_room_type1 = 0x7f05044e;
        public static final int rent_room_type2 = 0x7f050452;
        public static final int rent_type = 0x7f050221;
        public static final int rent_type_iv = 0x7f050611;
        public static final int reservation_person = 0x7f0501d1;
        public static final int reservation_person_phone = 0x7f0501d2;
        public static final int resetBtn = 0x7f050521;
        
        public static final int resetPassword = 0x7f050351;
        public static final int retreat_image = 0x7f0507c6;
        public static final int retreat_text = 0x7f0507c7;
        
        public static final int reward_iv = 0x7f050118;
        public static final int richMoney = 0x7f050721;
        public static final int right_arrow = 0x7f0505f9;
        public static final int right_del_img = 0x7f0506a1;
        public static final int right_letter = 0x7f05065e;
        public static final int rl_about_fidelity_room = 0x7f0505b9;
        public static final int rl_contact_landlord_list = 0x7f0502a0;

        public static final int rl_exclusive_entrust = 0x7f0505ba;

        public static final int rl_header = 0x7f0502e2;

        public static final int rl_housing_details = 0x7f0502da;
        
        public static final int rl_login = 0x7f050297;

        public static final int rl_look_virtual_equity = 0x7f0505bb;

		public static final int rl_management_house=0x7f0505b8;
        
        public static final int rl_my_fidelity_room = 0x7f0502a2;

        public static final int rl_my_order = 0x7f05029d;

        public static final int rl_my_review = 0x7f0502a4;
        public static final int rl_my_rich_rent = 0x7f05029b;

        public static final int rl_network_economic = 0x7f0505bc;

        public static final int rl_network_economic2 = 0x7f0505bd;

        public static final int rl_often_stay_person = 0x7f05029e;

        public static final int rl_phone_house = 0x7f0505b7;
        
		public static final int rl_photo_house=0x7f0505b6;

        public static final int rl_release_house = 0x7f0505b5;

        public static final int rl_release_house_resource = 0x7f0502a3;

        public static final int rl_rentvocher = 0x7f0502ea;

        public static final int rl_setting_encrypted = 0x7f050349;

        public static final int rl_subsidies = 0x7f0505ab;

        public static final int rl_tip = 0x7f05033d;

        public static final int room = 0x7f05010a;
        public static final int roomNumEdit = 0x7f0502b1;

        public static final int roomType = 0x7f0502be;

        public static final int room_0 = 0x7f05044f;
        public static final int room_1 = 0x7f050450;
        public static final int room_2 = 0x7f050451;
        public static final int room_3 = 0x7f050453;
        public static final int room_4 = 0x7f050454;
        public static final int room_5 = 0x7f050456;
        
        public static final int room_area = 0x7f0505ec;
        public static final int room_del_iv = 0x7f0505ef;

        public static final int room_edit_iv = 0x7f0505ee;

        public static final int room_gv = 0x7f0505f0;
        public static final int room_info_iv = 0x7f0505eb;
        public static final int room_price = 0x7f0505ed;
        public static final int roomie_del_iv = 0x7f0505f5;

        public static final int roomie_edit_iv = 0x7f0505f4;
        public static final int roomie_gender_iv = 0x7f0505f3;
        public static final int roomie_gender_tv = 0x7f0505f2;
        public static final int roomie_gv = 0x7f0505f6;
        public static final int roomie_head_iv = 0x7f0505f1;
        public static final int rule_iv = 0x7f05067f;
        public static final int rule_ll = 0x7f05067b;
        public static final int sComment=0x7f0507dc;
        public static final int sCommentView1 = 0x7f0507d5;

        public static final int sCommentView=0x7f0507d9;
        public static final int sMobile = 0x7f0507da;
        public static final int sTime1 = 0x7f0507d6;

        public static final int sTime=0x7f0507db;
        public static final int sComment1 = 0x7f0507d7;
        public static final int safetydegree = 0x7f0502dc;
        public static final int sailNum = 0x7f05048f;
        public static final int saveText = 0x7f0507e7;
        public static final int scroll = 0x7f050125;
        public static final int scrollView = 0x7f0500de;

        public static final int scrollview = 0x7f050036;

        public static final int searchDates = 0x7f050779;
        public static final int searchEdit = 0x7f05073d;
        public static final int searchHintText = 0x7f0503af;
        
        public static final int searchPosition = 0x7f050778;
        public static final int searchOptions = 0x7f05026a;

        public static final int search_city = 0x7f05065b;

        public static final int search_content_container = 0x7f0500c6;
        public static final int search_empty = 0x7f0500c8;
        public static final int search_layout = 0x7f0507bb;
        public static final int search_list = 0x7f0500c7;
        public static final int search_province = 0x7f0505d7;

        public static final int search_text = 0x7f0507bc;
        public static final int secondHomeList = 0x7f050753;
        public static final int secondItem = 0x7f0507d0;
        public static final int second_remain = 0x7f0506d0;

        public static final int secretary_content = 0x7f050746;

        public static final int secretary_price = 0x7f050745;
        public static final int secretary_time = 0x7f050744;
        public static final int section = 0x7f05081a;
        public static final int sectionBar = 0x7f050416;
        public static final int security = 0x7f05033a;
        public static final int securityView = 0x7f050785;

        public static final int selAll = 0x7f050855;

        public static final int select = 0x7f05074f;
        public static final int selectAdList = 0x7f0503d1;
        public static final int selectAdListTip = 0x7f0503d2;
        public static final int selectAdMain = 0x7f0503cf;
        public static final int selectAdMainTip = 0x7f0503d0;
        public static final int selectAdSearch = 0x7f0503d3;
        public static final int selectAdSearchTip = 0x7f0503d4;
        public static final int selectBankCard = 0x7f050878;
        public static final int selectBtn = 0x7f05007b;
        
        public static final int selectCity = 0x7f050246;

        public static final int selectDay1 = 0x7f0502c8;

        public static final int selectDay1View = 0x7f0502c9;
        public static final int selectDay2 = 0x7f0502ca;
        public static final int selectDay2View = 0x7f0502cb;
        public static final int selectLandlord = 0x7f050037;
        public static final int selectRentalCoupon = 0x7f05025c;
        public static final int selectView = 0x7f050572;

        public static final int select_all = 0x7f050159;
        public static final int select_count_tv = 0x7f05066e;
        public static final int select_fy = 0x7f0504cb;
        public static final int selected_count_et = 0x7f0503e0;

        public static final int selectpayDate = 0x7f05025f;

        public static final int sendHint = 0x7f050877;
		public static final int sendStatus=0x7f050876;
        public static final int sendView = 0x7f050875;
        public static final int serveiceData = 0x7f050308;
        public static final int service00 = 0x7f0505ce;
        public static final int service01 = 0x7f0505cf;
        public static final int service02 = 0x7f0505d0;
        public static final int serviceArea = 0x7f05062d;

        public static final int serviceAttitude = 0x7f050034;

        public static final int serviceId = 0x7f0507a4;

        public static final int servicePager = 0x7f0507fd;
        public static final int servicePagerIndicator = 0x7f0507fe;

        public static final int servicePanel = 0x7f050768;

        public static final int servicePanelLayout = 0x7f050769;
        public static final int servicePhone = 0x7f0502a6;
        public static final int servicePrice = 0x7f050304;
        public static final int serviceSecurity = 0x7f0502ef;
        public static final int serviceSigning = 0x7f0502f2;
        public static final int service_jiePin = 0x7f050310;

        public static final int service_num = 0x7f050692;

        public static final int service_number = 0x7f050770;

        public static final int service_pirce = 0x7f05062b;

        public static final int setting = 0x7f0503db;
        public static final int settlement = 0x7f0501d8;
        public static final int sex = 0x7f05005b;

        public static final int sexRadioGroup = 0x7f0500a1;

        public static final int sexView = 0x7f0502ad;

        public static final int sh_button = 0x7f0507c9;

        public static final int shareBtn = 0x7f05016e;
        public static final int shareHintText = 0x7f050369;

        public static final int shenyu_num = 0x7f0501b0;

        public static final int shihejingying = 0x7f050554;

        public static final int shopName = 0x7f050541;

        public static final int shopping = 0x7f050184;
        public static final int shoppingCart = 0x7f0504fe;
        public static final int shoppingCartText = 0x7f0504ff;

        public static final int shortrent_searchcity = 0x7f050888;

        public static final int shortrent_towhere = 0x7f0500c3;
        
		public static final int showBtn=0x7f050874;
        public static final int showMarquee = 0x7f0507fb;
        public static final int showToast = 0x7f05053f;
        public static final int show_contract_layout = 0x7f0504d9;
        public static final int show_data = 0x7f0505e0;
        public static final int show_layout = 0x7f05007f;
        public static final int show_more = 0x7f0505df;
        public static final int show_note = 0x7f0504d8;
        public static final int show_pv = 0x7f0503a9;
        public static final int show_remain_num = 0x7f0506d1;
        public static final int show_title = 0x7f0505de;
        
        public static final int signNumber = 0x7f0507a3;

        public static final int signing = 0x7f05033b;
        public static final int singlePanel = 0x7f050642;
        public static final int slideBar = 0x7f05081c;
        public static final int sms = 0x7f050182;

        public static final int smsCode = 0x7f0500cb;

        public static final int smsCodeEdit = 0x7f050268;

        public static final int smsCodeText = 0x7f050267;

        public static final int smsCodeText1 = 0x7f050376;

        public static final int smsText = 0x7f05037e;

        public static final int sms_text = 0x7f0500cf;

        public static final int special = 0x7f050668;
        public static final int spinner = 0x7f0502d6;
        public static final int spinner_one = 0x7f050285;
        public static final int spinner_three = 0x7f05028b;
        public static final int spinner_two = 0x7f050288;
        public static final int square = 0x7f0502bf;
        public static final int start = 0x7f0507e2;

        public static final int state = 0x7f05077d;

		public static final int state1=0x7f050281;

        public static final int status = 0x7f050684;

        public static final int statusText = 0x7f050306;
        public static final int statusView = 0x7f050305;
        public static final int stayin_person = 0x7f0501cf;
        public static final int stayin_person_id = 0x7f0501d0;

        public static final int step_arrow = 0x7f050885;
        public static final int step_des = 0x7f050884;
        
        public static final int stock_num_tv = 0x7f050620;
        public static final int stock_period_num_tv = 0x7f05061f;
        public static final int storeMore = 0x7f05006d;
        public static final int storeName = 0x7f05006c;
        public static final int storeView = 0x7f05006b;
        public static final int store_address = 0x7f0504a4;

        public static final int store_address_detail = 0x7f0504a5;

        public static final int store_address_detail_ll = 0x7f0502ce;
        
        public static final int store_area = 0x7f0504a7;

        public static final int store_check_in_time = 0x7f0504b3;
        public static final int store_current_status = 0x7f0504bb;
        public static final int store_decoration = 0x7f0504af;
        public static final int store_des = 0x7f0504b7;
        public static final int store_expect_price = 0x7f0504a8;
        public static final int store_feature = 0x7f0504b4;
        public static final int store_floor_all = 0x7f0504ac;
        public static final int store_floor_num = 0x7f0504ab;
        
        public static final int store_is_cut = 0x7f0504ae;
        public static final int store_is_include = 0x7f0504a9;
        public static final int store_manage_type = 0x7f0504bd;
        public static final int store_mating = 0x7f0504b1;
        public static final int store_mgr_price = 0x7f0504aa;
        public static final int store_name = 0x7f0504a3;
        public static final int store_pay_way = 0x7f0504ad;
        public static final int store_pms = 0x7f0504b2;
        public static final int store_type = 0x7f0504a6;
        public static final int store_user_mobile = 0x7f0504b6;
        public static final int store_user_name = 0x7f0504b5;
        public static final int store_valid = 0x7f0504b0;
        public static final int submit_bt = 0x7f0504b9;
        public static final int studyHouse = 0x7f050466;
        public static final int subBankName = 0x7f050241;

        public static final int subBtn = 0x7f050449;
        public static final int subList = 0x7f050348;

        public static final int submit = 0x7f050071;
        
        public static final int submitBtn = 0x7f0503b0;
        
        public static final int submitFloating = 0x7f050109;
        
        public static final int submitDenand = 0x7f050322;
        public static final int submitInfoBtn = 0x7f05072b;
        public static final int submitLayout = 0x7f050107;
        public static final int submitText = 0x7f0503d9;

        public static final int subscribe = 0x7f050398;
        public static final int subscribeText = 0x7f050399;
        public static final int subscribeTip = 0x7f0504fc;

        public static final int subwayGridView = 0x7f050465;
        public static final int subwayHint = 0x7f050464;
        public static final int success = 0x7f050257;
        public static final int successText = 0x7f050208;
        public static final int successView = 0x7f05016d;
        public static final int sucessView=0x7f05072a;

        public static final int sum = 0x7f050808;
        public static final int sumPrice = 0x7f0501e2;

        public static final int sumbit = 0x7f050124;
        public static final int sumbitImage1 = 0x7f0506c9;
        public static final int sumbitImage2 = 0x7f0506ca;
        public static final int sumbitImage3 = 0x7f0506cb;
        public static final int sumbitImage4 = 0x7f0506cc;
        public static final int sumbitImage5 = 0x7f0506cd;

		public static final int sumbit_button=0x7f05087d;
        public static final int suoshushangpu = 0x7f050545;
        public static final int supportBar = 0x7f050004;
        
        public static final int supportBarAdd = 0x7f0507e8;

        public static final int supportBarBack = 0x7f050006;
        
        public static final int supportBarBack1 = 0x7f0507ee;

        public static final int supportBarCity = 0x7f05047d;
        
        public static final int supportBarComment = 0x7f0507eb;

        public static final int supportBarDelete = 0x7f0507ea;

        public static final int supportBarFav = 0x7f050500;
        public static final int supportBarImage = 0x7f0507ed;
        public static final int supportBarInfo = 0x7f0507f2;
        
        public static final int supportBarLayout = 0x7f0500dc;

        public static final int supportBarLogo = 0x7f05047c;

        public static final int supportBarMessage = 0x7f05064b;
        
        public static final int supportBarNext = 0x7f0507f0;
        public static final int supportBarRefreshTip=0x7f0500dd;
        
        public static final int supportBarRight = 0x7f0507e6;
        
        public static final int switchToMap=0x7f0507f3;
        public static final int supportBarSearch = 0x7f05073c;
        public static final int supportBarShare = 0x7f050501;
        public static final int supportBarSubmit = 0x7f0507e9;
        public static final int supportBarTitle = 0x7f050005;

        public static final int supportNewsBarBack = 0x7f050742;

        public static final int supportPrevious = 0x7f0507ef;

        public static final int supporting = 0x7f0502c4;

        public static final int supportingGridView = 0x7f050468;

        public static final int sureCodeText = 0x7f0500d1;

        public static final int sureDeletePassword = 0x7f050283;

        public static final int sureDisplayPassword = 0x7f050282;
        public static final int surePayPassword = 0x7f050284;

        public static final int surplus = 0x7f0503df;

        public static final int surplusCount = 0x7f050687;

        public static final int surplusNum = 0x7f050490;
        
        public static final int surplus_count = 0x7f050672;

        public static final int switchToLandlord = 0x7f05073e;

        public static final int switchToTenant = 0x7f05064d;

        public static final int swipeRefresh = 0x7f05000c;

		public static final int sz_button=0x7f0507cb;
        public static final int tabDay = 0x7f050401;
        public static final int tabReat = 0x7f050400;
        public static final int tab_all_rent = 0x7f0501ef;
        public static final int tab_content = 0x7f0501ee;
        public static final int tab_finish_rb = 0x7f05021a;
        public static final int tab_house = 0x7f050228;
        public static final int tab_ing_rb = 0x7f050219;
        public static final int tab_office = 0x7f0501f3;

        public static final int tab_shop = 0x7f0501f2;

        public static final int tab_store = 0x7f050229;

        public static final int tab_together_rent = 0x7f0501f0;

        public static final int tab_villa = 0x7f0501f1;

        public static final int tab_rg = 0x7f050218;

        public static final int tag_rent_type = 0x7f050616;

        public static final int tag_tv = 0x7f050615;

        public static final int tag_value_tv = 0x7f05062c;

        public static final int talk_log = 0x7f0507f4;

        public static final int talk_tv = 0x7f0507f5;

        public static final int tenantName = 0x7f05078c;

        public static final int tenantPhone = 0x7f05078d;

        public static final int tenant_icon = 0x7f0503e3;

        public static final int tenant_name = 0x7f050482;

		public static final int tenant_time=0x7f050483;

        public static final int text = 0x7f05019c;
        public static final int text1 = 0x7f0501c3;

        public static final int text2 = 0x7f0501c4;

        public static final int text3 = 0x7f0501c5;

        public static final int text4 = 0x7f0501c6;

        public static final int textAge = 0x7f050422;

        public static final int textEngineer = 0x7f050424;

        public static final int textHome = 0x7f050426;

		public static final int textInfo1=0x7f050344;

        public static final int textInfo2 = 0x7f050383;

        public static final int textLabel = 0x7f050722;

        public static final int textLabel1 = 0x7f05071f;

        public static final int textTip = 0x7f05076a;
        public static final int textView1 = 0x7f0507f6;
        public static final int textXingZuo = 0x7f050428;
        public static final int text_del = 0x7f05030d;
        
        public static final int text_num = 0x7f050629;
        
        public static final int text_pay = 0x7f05030c;

        public static final int text_pingjia = 0x7f05030f;

        public static final int text_title = 0x7f0506d8;
        public static final int text_title_ico = 0x7f0506d7;
		public static final int text_tousu=0x7f05030e;

		public static final int text_view=0x7f05064e;

		public static final int textrate=0x7f050577;

		public static final int textrateLabel=0x7f050576;

        public static final int textview = 0x7f0506b3;

        public static final int three_radio = 0x7f0500bd;

        public static final int tiYiyi = 0x7f05035f;

        
        public static final int ticketMoney = 0x7f05002a;
        public static final int time = 0x7f050178;

        public static final int time1 = 0x7f0507d3;
        public static final int timeText = 0x7f05043b;

        public static final int time_sum_bottom_tv = 0x7f050680;

        public static final int time_sum_tv = 0x7f05067d;

        public static final int tip = 0x7f0503b1;

        public static final int tip1 = 0x7f0500b1;

        public static final int tip2 = 0x7f0504ed;

        public static final int tip3 = 0x7f0504ee;

        public static final int tip4 = 0x7f0504ef;
    }
}
