/*
 * Data record for one recommended app: its identity, icon and banner paths, titles in two
 * languages, and a locations bit mask that says which screens may show it. The three has/is
 * methods each test one bit of that mask, and toString dumps every field for logging.
 */
package com.galreria.apprec;

public class AppRecItem {
    public static final int AppActionType_Market = 1;

    /**
     * Location values are distinct bits, so they can be OR-ed into locations; for example, the
     * default 1|2 gives 3.
     */
    public static final int Location_AppSetting = 1;
    public static final int Location_LauncherBanner = 2;
    public static final int Location_InstalledApps = 4;

    public static final int ResType_Builtin = 0;

    /**
     * 应用类型, 0, 1, 2 分别表示非联盟应用，壁纸应用，搞笑应用
     */
    public static final int AppType_Normal = 0;
    public static final int AppType_Wallpaper = 1;
    public static final int AppType_Funny = 2;

    /**
     * 应用的包名
     */
    public String packageName;

    /**
     *  应用的版本号
     */
    public String version = "1.0.0";
    public String date = "20150923";
    /**
     * action type, default is AppActionType_Market.
     */
    public int actionType = AppActionType_Market;

    public int sortOrder = 2;

    /**
     *  应用的显示位置
     */
    public int locations = Location_AppSetting|Location_LauncherBanner;

    /**
     *  资源类型： 0, 内置资源
     */
    public int resType = AppType_Normal;

    /**
     * The resType field above defaults to AppType_Normal, whose value 0 equals ResType_Builtin, so
     * a newly created item counts as built-in.
     */
    public int appType = AppType_Normal;

    public String iconPath;

    public String bannerPath;

    /**
     * 应用的标题
     */
    public String title;

    /**
     * 应用的文案描述
     */
    public String description;
    public String titleCn;
    public String descriptionCn;

    /**
     * With the default mask of 3, hasBannerLocation and hasIconLocation return true and
     * isHotLocation returns false. A mask of 4 alone gives the reverse.
     */
    public boolean hasBannerLocation() {
        return (locations & Location_LauncherBanner) != 0;
    }

    public boolean hasIconLocation() {
        return (locations & Location_AppSetting) != 0;
    }

    public boolean isHotLocation() {
        return (locations & Location_InstalledApps) != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n===============\r\n");
        sb.append("pkName : ").append(packageName).append("\r\n");
        sb.append("version : ").append(version).append(" date = ").append(date).append("\r\n");
        sb.append("resType = ").append(resType).append(" appType = ").append(appType).append(" location = ").append(locations).append("\r\n");
        sb.append("iconPath : ").append(iconPath).append("\r\n");
        sb.append("bannerPath : ").append(bannerPath).append("\r\n");
        sb.append("title : ").append(title).append("\r\n");
        sb.append("text : ").append(description).append("\r\n");
        sb.append("titleCn : ").append(titleCn).append("\r\n");
        sb.append("textCn : ").append(descriptionCn).append("\r\n");
        sb.append("===============\r\n");
        return sb.toString();
    }
}
