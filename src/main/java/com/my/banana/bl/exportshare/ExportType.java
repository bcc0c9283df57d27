package com.my.banana.bl.exportshare;

/** Where an export goes: Export* for voice works, Real* for recordings. */
public enum ExportType {
    ExportCardType, ExportVideoType, ExportVideoAlbumType, ExportToQQ, ExportToWX, ExportToOther, ExportToUStorage,
    RealCardType, RealToQQ, RealToWX, RealToOther, RealToUStorage, RealVideoType, RealAlbumType
}
