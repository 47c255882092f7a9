-- Stands in for the WEBADE_4_ADMIN package of the Oracle database server, which can't be had here.
-- Run after webade-schema.sql; the alias runs standin.WebADE4Admin.
CREATE SCHEMA IF NOT EXISTS WEBADE_4_ADMIN;
CREATE ALIAS IF NOT EXISTS WEBADE_4_ADMIN.GET_WEBADE_PREFERENCES
    FOR 'standin.WebADE4Admin.getWebADEPreferences';
