package com.welrivia.live2.model;

import com.welrivia.retrofit2.AbstractResponse;

import java.util.List;

/**
 * Response whose data is a list of sticker packages.
 */
public class PackageStickerResponse extends AbstractResponse<List<PackageSticker>> {

    public PackageStickerResponse(List<PackageSticker> data) {
        super(data);
    }

}
